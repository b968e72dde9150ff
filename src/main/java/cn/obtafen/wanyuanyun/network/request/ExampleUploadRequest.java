/*
 * Sends the file at localPath under the field name "file" to the authFile uploadFile method, on a
 * base URL set here; it extends UploadFilesRequest, so AppBaseRequest's token header is not added.
 */
package cn.obtafen.wanyuanyun.network.request;

import com.lorrovik.alib.networks.commons.UploadFilesRequest;

public class ExampleUploadRequest extends UploadFilesRequest {
    public ExampleUploadRequest(String localPath) {
        setBaseURLString("https://upload.example:8090/server");
        setMethodName("/modules/authFile/uploadFile");

        addPath("file", localPath);
    }
}
