/*
 * Posts JSON payloads to HTTPS cloud functions and parses their JSON replies. callFunction
 * resolves the project id from the default FirebaseApp and builds the endpoint. It sends the
 * payload as a fixed-length UTF-8 POST, reads the reply with readStream and turns any non-2xx
 * status into an IOException. stringOrEmpty normalizes loosely typed values to strings, and two
 * single-thread executors keep the work submitted to each of them serial.
 */
package app.remotesync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteActivationRepo {
        /**
         * A single worker thread, so tasks submitted here run one at a time in the order they were
         * submitted.
         */
        public static final ExecutorService executor = Executors.newSingleThreadExecutor();

        public RemoteActivationRepo(Context context) {
            context.getApplicationContext();
        }

        /**
         * Returns the parsed reply, or an empty object for an empty body. Throws IOException for
         * transport errors or a non-2xx status, and JSONException when the body is not a JSON
         * object.
         */
        public static JSONObject callFunction(String functionName, JSONObject payload) throws IOException, JSONException {
            String projectId = "your-project-id";
            // Any failure to resolve the default FirebaseApp, including an uninitialized one, is
            // logged and the placeholder project id is kept.
            try {
                FirebaseApp app = FirebaseApp.getInstance();
                if (app != null && app.getOptions() != null) {
                    String value = app.getOptions().getProjectId();
                    if (!TextUtils.isEmpty(value)) {
                        projectId = value.trim();
                    }
                }
            } catch (Exception e) {
                Log.w("RemoteActivationRepo", "Unable to resolve Firebase project id, fallback to default", e);
            }

            Locale locale = Locale.US;
            // The region is fixed in the URL, so functions deployed to any other region will not
            // be reached.
            // The system property wave.functions.url (a base URL ending in '/') points the calls
            // at another host, such as a server on this machine.
            String base = System.getProperty("wave.functions.url", "");
            String endpoint = !base.isEmpty() ? base + functionName
                    : ItemKeyHandler.concat("https://europe-west1-", projectId, ".cloudfunctions.net/", functionName);
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
            int status;
            String responseBody;
            try {
            // Connecting may wait 3.5 seconds and each read 4.5 seconds before a
            // SocketTimeoutException, which is an IOException.
            connection.setConnectTimeout(3_500);
            connection.setReadTimeout(4_500);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");

            byte[] body = payload.toString().getBytes(StandardCharsets.UTF_8);
            // Fixed-length streaming sends a Content-Length equal to the UTF-8 byte count, not the
            // character count, and sends the body without buffering it all.
            connection.setFixedLengthStreamingMode(body.length);
            try (BufferedOutputStream output = new BufferedOutputStream(connection.getOutputStream())) {
                output.write(body);
                output.flush();
            }

            status = connection.getResponseCode();
            // Error replies are read from the error stream so that their body can go into the
            // exception message.
            try (InputStream input = status >= 200 && status < 300
                    ? connection.getInputStream()
                    : connection.getErrorStream()) {
                responseBody = readStream(input);
            }
            } finally {
                // The connection is disconnected even when writing or reading throws.
                connection.disconnect();
            }

            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " from " + functionName + " body=" + responseBody);
            }
            if (TextUtils.isEmpty(responseBody)) {
                return new JSONObject();
            }
            return new JSONObject(responseBody);
        }

        /**
         * Returns an empty string for a null stream, which getErrorStream can return. Otherwise it
         * copies in 4096-byte chunks and decodes the whole as UTF-8 at the end, so multibyte
         * characters split across chunks stay intact.
         */
        public static String readStream(InputStream input) throws IOException {
            if (input == null) {
                return "";
            }
            try (BufferedInputStream buffered = new BufferedInputStream(input);
                 ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] chunk = new byte[4096];
                int read;
                while ((read = buffered.read(chunk)) != -1) {
                    output.write(chunk, 0, read);
                }
                return output.toString(StandardCharsets.UTF_8.name());
            }
        }

        /**
         * Null becomes empty, other values are trimmed, and the literal text null in any case also
         * becomes empty; for example " NULL " gives "".
         */
        public static String stringOrEmpty(Object value) {
            if (value == null) {
                return "";
            }
            String text = String.valueOf(value).trim();
            return "null".equalsIgnoreCase(text) ? "" : text;
        }

        /** Acknowledgements of activation jobs run on their own thread, apart from the polls. */
        public static final ExecutorService ackExecutor = Executors.newSingleThreadExecutor();
    }
