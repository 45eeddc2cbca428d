// Stand-in for the video SDK's com.valvirex.sdk.module.rest.model.ServerConfig (its binary is not served): the servers a meeting account uses.
package com.valvirex.sdk.module.rest.model;

public class ServerConfig {
    private String matrixApplicationServer;

    public String getMatrixApplicationServer() {
        return matrixApplicationServer;
    }

    public void setMatrixApplicationServer(String matrixApplicationServer) {
        this.matrixApplicationServer = matrixApplicationServer;
    }
}
