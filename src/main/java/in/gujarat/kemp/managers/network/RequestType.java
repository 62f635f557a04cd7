package in.gujarat.kemp.managers.network;

/**
 * The server's requests; each method name is the path after AppConstants.URL.
 */
public enum RequestType {
    GET_CONTENTS("getContents"),
    SAVE_CREDENTIALS("saveCredentials");

    private String methodName;

    RequestType(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }
}
