/*
 * Lists the backend environments. Each constant bundles seven host names: auth, no-auth, config,
 * board, API, TURN and emergency board. WisenetLifeApplication picks one constant and copies its
 * hosts into BaseInfo at start-up, so the chosen constant decides every server the app contacts.
 * The getters only return the values the constructor stored; no shown code changes them
 * afterwards.
 */
package com.priveria.wisenetlife.android;

public enum TargetServer {

    QA("auth.qa.backend.example",
            "api.qa.backend.example",
            "config.qa.backend.example",
            "www.portal.example",
            "api.qa.backend.example",
            "turn.qa.backend.example",
            "board.qa.backend.example"),

    PROD("auth.prod.backend.example",
            "api.prod.backend.example",
            "config.prod.backend.example",
            "www.portal.example",
            "api.prod.backend.example",
            "turn.prod.backend.example",
            "board.prod.backend.example"),

    /**
     * DEV reuses its API host for TURN and points the emergency board at the QA board host.
     */
    DEV("auth.dev.backend.example",
            "api.dev.backend.example",
            "config.dev.backend.example",
            "www.portal.example",
            "api.dev.backend.example",
            "api.dev.backend.example",
            "board.qa.backend.example"),  // QA


    /**
     * SANDBOX follows the DEV pattern: its API host doubles as TURN, and its emergency board is
     * the QA board host.
     */
    SANDBOX("auth.sandbox.backend.example",
            "api.sandbox.backend.example",
            "config.sandbox.backend.example",
            "www.portal.example",
            "api.sandbox.backend.example",
            "api.sandbox.backend.example",
            "board.qa.backend.example");   // QA


    /**
     * These empty defaults are always overwritten by the constructor, because every constant
     * passes all seven hosts.
     */
    private String hostAuth = "";    // 실제 사용하는 Server 주소가 입력된다.
    private String hostNoauth = "";
    private String hostConfig = "";
    private String hostBoard = "";
    private String hostApi = "";
    private String hostTurn = "";
    private String hostBoardEmegency = "";



    /**
     * All parameters are Strings, so the order of the arguments in each constant must match this
     * order exactly. Swapping two of them would compile and silently route requests to the wrong
     * host.
     */
    TargetServer(String hostAuth, String hostNoauth, String hostConfig, String hostBoard, String hostApi, String hostTurn, String hostBoardEmegency) {
        this.hostAuth = hostAuth;
        this.hostNoauth = hostNoauth;
        this.hostConfig = hostConfig;
        this.hostBoard = hostBoard;
        this.hostApi = hostApi;
        this.hostTurn = hostTurn;
        this.hostBoardEmegency = hostBoardEmegency;
    }



    public String getHostAuth() {
        return this.hostAuth;
    }

    public String getHostNoauth() {
        return this.hostNoauth;
    }

    public String getHostConfig() {
        return this.hostConfig;
    }

    public String getHostBoard() {
        return this.hostBoard;
    }

    public String getHostBoardEmegency() {
        return this.hostBoardEmegency;
    }

    public String getHostApi() {
        return this.hostApi;
    }

    public String getTurn() {
        return this.hostTurn;
    }
}
