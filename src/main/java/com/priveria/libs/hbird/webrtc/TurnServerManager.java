package com.priveria.libs.hbird.webrtc;

import com.priveria.libs.hbird.net.http.HttpManager;
import com.priveria.libs.hbird.net.http.HttpRequest;
import com.priveria.libs.hbird.net.http.HttpResult;
import com.priveria.libs.hbird.net.http.OnHttpReciever;
import com.priveria.libs.hbird.net.http.model.TurnTokenModel;
import com.priveria.libs.hbird.util.LOG;

import org.webrtc.PeerConnection;

import java.util.LinkedList;

/**
 * Fetches STUN/TURN servers and their credentials from the cloud (GetTurnToken) and keeps the last
 * answer as the ICE servers of the next peer connection.
 */
public class TurnServerManager {

    public interface OnTurnServerListener {
        void onTurnServerFail();

        /**
         * Called on the main thread; model.data.iceServers is not null.
         */
        void onTurnServer(TurnTokenModel model);
    }

    /** HttpRequest Manager */
    final HttpManager manager = HttpManager.getInstance();

    private LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<>();

    private TurnServerManager() {}

    private static class Singleton {
        private static final TurnServerManager instance = new TurnServerManager();
    }

    public static TurnServerManager getInstance() {
        return Singleton.instance;
    }

    /**
     * Requests a new token. On success the ICE servers are replaced (one per url) before the
     * listener runs; a failed request, or an answer without ice servers, calls onTurnServerFail.
     */
    public void getTurnServerData(final OnTurnServerListener listener) {
        manager.request(HttpRequest.RequestInfo.GetTurnToken, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                TurnTokenModel model = result.isSuccess && result.parseResult instanceof TurnTokenModel ? (TurnTokenModel) result.parseResult : null;
                if (model == null || model.data == null || model.data.iceServers == null) {
                    LOG.e("getTurnServerData fail", result.code, result.HttpResponseCode);
                    listener.onTurnServerFail();
                    return;
                }

                LinkedList<PeerConnection.IceServer> servers = new LinkedList<>();
                for (TurnTokenModel.Data.IceServers server : model.data.iceServers) {
                    if (server == null || server.urls == null) {
                        continue;
                    }
                    for (String url : server.urls) {
                        String username = server.username != null ? server.username : "";
                        String credential = server.credential != null ? server.credential : "";
                        servers.add(new PeerConnection.IceServer(url, username, credential));
                    }
                }
                iceServers = servers;
                listener.onTurnServer(model);
            }
        });
    }

    /**
     * ICE servers of the last token; empty before the first one.
     */
    public LinkedList<PeerConnection.IceServer> getIceServer() {
        return new LinkedList<>(iceServers);
    }
}
