// Stand-in for the HTTP client library that the panel calls go through (not served by any registry).
// A GET of one URL on a background thread, its JSON body read by Gson, answered on the main thread.
package http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ApiCall<T> {
   private final String url;
   private final Class<T> type;

   public ApiCall(String url, Class<T> type) {
      this.url = url;
      this.type = type;
   }

   public void enqueue(ApiCallback<T> callback) {
      Handler main = new Handler(Looper.getMainLooper());
      new Thread(() -> {
         try {
            HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
            int code = connection.getResponseCode();
            T body = null;
            if (ApiResponse.isSuccessful(code)) {
               try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                  body = new Gson().fromJson(reader, this.type);
               }
            }
            connection.disconnect();
            ApiResponse<T> response = new ApiResponse<>(code, body);
            main.post(() -> callback.onResponse(this, response));
         } catch (IOException | RuntimeException e) {
            main.post(() -> callback.onFailure(this, e));
         }
      }).start();
   }
}
