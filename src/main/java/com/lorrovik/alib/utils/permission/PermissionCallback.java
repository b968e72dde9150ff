package com.lorrovik.alib.utils.permission;

public interface PermissionCallback {
    /**
     * @param permissionsName the permissions the user denied; empty when all are granted
     */
    void callback(String[] permissionsName);
}
