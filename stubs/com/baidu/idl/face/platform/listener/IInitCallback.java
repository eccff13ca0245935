/* Stand-in for the Baidu face SDK's init callback (see FaceSDKManager). */
package com.baidu.idl.face.platform.listener;

public interface IInitCallback {
    void initSuccess();

    void initFailure(int errorCode, String msg);
}
