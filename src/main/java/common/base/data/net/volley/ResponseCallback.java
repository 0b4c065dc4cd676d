package common.base.data.net.volley;

/** Receives the text of a RequestHelper reply with the type the request was made with. */
public interface ResponseCallback {
    void onResponse(String response, int type);
}
