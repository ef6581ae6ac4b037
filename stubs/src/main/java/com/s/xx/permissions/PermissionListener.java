// Replacement for the publisher's permission helper: told once every asked permission is granted.
package com.s.xx.permissions;

public interface PermissionListener {
    void onRequestSuccess();
}
