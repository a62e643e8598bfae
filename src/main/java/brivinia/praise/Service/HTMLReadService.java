package brivinia.praise.Service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests:
 * uses the GET method on a URL to get an HTML file and broadcasts the result.
 */
public class HTMLReadService extends IntentService {

    public static final String ACTION_GET_NO_PARAM = "brivinia.praise.Service.action.GET_NO_PARAM";

    //Extra key for the web URL to request with GET
    public static final String URL = "brivinia.praise.Service.URL";

    //Extra key for the name of the broadcast used to send the result back
    public static final String BroadCastName =
            "brivinia.praise.Service.BroadCastName";
    /**
     * Extra key that names the extra holding the HTML in the result broadcast.
     */
    public static final String DataKey =
            "brivinia.praise.Service.DataKey";

    public HTMLReadService() {
        super("HTMLReadService");
    }

    /**
     * Starts this service to perform action with the given parameters. If
     * the service is already performing a task this action will be queued.
     * @see IntentService
     */
    public static void startActionGET(Context context, String url,
                                      String broadCastName, String dataKey) {
        Intent intent = new Intent(context, HTMLReadService.class);
        intent.setAction(ACTION_GET_NO_PARAM);
        intent.putExtra(URL, url);
        intent.putExtra(BroadCastName, broadCastName);
        intent.putExtra(DataKey, dataKey);
        // IntentService queues requests and handles them one at a time on a worker thread.
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Intents with any other action are ignored, and no broadcast is sent for them.
            if (ACTION_GET_NO_PARAM.equals(action)) {
                final String url = intent.getStringExtra(URL);
                final String broadCastName = intent.getStringExtra(BroadCastName);
                final String dataKey = intent.getStringExtra(DataKey);
                handleActionGetNoParam(url, broadCastName, dataKey);
            }
        }
    }

    /**
     * Handle action using GET method and no parameters
     * @param urlString the request URL.
     * @param broadCastName the name of broadcast used to send html file
     * @param dataKey the key used to put HTML.
     */
    private void handleActionGetNoParam(String urlString, String broadCastName, String dataKey) {
        StringBuilder response = new StringBuilder();

        try{
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Allows 5000 ms (5 seconds) to connect.
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            // Only status 200 counts as success. Any other code sends the fallback message instead
            // of a body.
            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so the body arrives as one unbroken string.
                    response.append(line);
                }
                inputStream.close();
                Log.e("get notes", "succeed");
            }
            else {
                Log.e("get notes", "failed");
                Log.e("get notes", "HTTP request fail, code: "+connection.getResponseCode());
                response.append("Cannot get notes, please try later.");
            }

            connection.disconnect();
        } catch (IOException e) {
            Log.e("get notes", "connection error");
            e.printStackTrace();
            // If reading fails partway, the message is added after whatever text was already read.
            response.append("Cannot get notes, please try later.");
        }

        // A broadcast is sent on every path. Receivers get either the body or the fallback message
        // under dataKey.
        Intent intent = new Intent(broadCastName);
        intent.putExtra(dataKey, response.toString());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
