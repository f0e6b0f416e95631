/*
 * Result listener with one success and one failure path, each taking text.
 */
package com.syranor;

public interface AnBSDKCallback {
    void onSuccess(String info);
    void onFail(String err);
}
