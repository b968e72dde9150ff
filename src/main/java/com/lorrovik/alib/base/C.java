/*
 * Constants shared across the library: app names and storage paths, network endpoints and response
 * codes, and key strings. The nested classes only group values. Paths and URLs are built by
 * concatenating earlier constants, so each value is fixed once its class is initialized.
 */
package com.lorrovik.alib.base;

/**
 * 常量类
 */
public class C {

    public static final class app {
        public static final String sp_name = "Thomas_sp";
        public final static String base_name = "Thomas";
        //消息默认组
        public static final String channel_msg_id = base_name + "channel_msg";
        /**
         * Mutable flags that stay false until something sets them at runtime.
         */
        public static boolean crash_capture;
        public static boolean debug;
        /**
         * Paths nest by concatenation, so file_path_img_compress resolves to
         * "/Thomas/images/compress".
         */
        public final static String file_path = "/" + base_name;
        public final static String file_path_update = file_path + "/update";
        public final static String file_path_tools = file_path + "/tools";
        public final static String file_path_audio = file_path + "/audio";
        public final static String file_path_img = file_path + "/images";
        public final static String file_path_img_compress = file_path_img + "/compress";
        public static final int notification_id = 235369;
    }

    public static final class network {

        // 测试环境,开发版
        private static final String dev_base_url = "http://";

        // 正式环境
        private static final String pro_base_url = "http://";

        /**
         * app.debug is read only once, when network is first initialized. Setting debug after that
         * does not change base_url or the URLs built from it, so debug must be set before anything
         * touches this class.
         */
        public static final String base_url = app.debug ? dev_base_url : pro_base_url;
        public static final String request_url = base_url + "";
        public static final String img_url = base_url + "";
        public static final String file_url = base_url + "";

        /**
         * Result codes are strings, so they must be compared with equals rather than as numbers.
         */
        public static final String code_handle_error = "999991";//App处理请求异常
        public static final String code_invalid = "2000";//登录超时
        public static final String code_fail = "2";//数据处理失败
        public static final String code_success = "0";//处理成功


    }


    /**
     * Each key's value is the same text as its field name.
     */
    public static final class key {
        public static final String value = "value";
        public static final String key = "key";
        public static final String position = "position";
        public static final String index = "index";
        public static final String id = "id";
        public static final String msg = "msg";
        public static final String data = "data";
        public static final String array = "array";
        public static final String list = "list";
        public static final String type = "type";
        public static final String state = "state";
        public static final String mode = "mode";
        public static final String name = "name";
        public static final String item = "item";
        public static final String model = "model";
        public static final String user = "user";
        public static final String rl = "rl";
    }

    public static final class code {
        public static final class request {

        }

        public static final class result {

        }
    }

    public static final class fun_2 {
    }

    public final static class msg {

    }

}
