/*
 * Redeems an alt token against the MCLeaks service inside an asynchronous promise. A successful
 * JSON answer becomes a Result wrapping the account name, and any other answer fails the task.
 */
package xyz.torvalia.mcutil.mcleaks;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import util.JSONAPI;
import util.promise.Promise;

import xyz.torvalia.mcutil.mcleaks.results.MCLeaksRedeemResult;

/**
 * MCLeaks API client. The base URL is the system property xyz.torvalia.mcleaksApi.
 */
public class MCLeaksAPI {
    /**
     * POSTs {"token":…} to <base>/redeem when completed. A refused token ends in an
     * IllegalStateException carrying MCLeaks' errorMessage.
     */
    @NotNull
    public static Promise<Result<MCLeaksRedeemResult>> redeem(@NotNull String token) {
        return Promise.async(v -> {
            // When the system property is unset, the built-in MCLeaks address is used.
            JSONAPI api = new JSONAPI(System.getProperty("xyz.torvalia.mcleaksApi", "https://mcleaks.net/api/v2") + "/redeem", "POST", new JSONAPI.BodyBuilder().setJSON(new JSONObject().put("token", token)).build());
            // Enables output on the URLConnection, which a request must have before a body can be
            // written to it.
            api.setPostConnection(conn -> conn.setDoOutput(true));
            JSONAPI.Response<JSONObject> response = api.call(JSONObject.class);
            JSONObject json = response.getResponse();
            // A missing JSON body is reported together with the HTTP status instead of being read
            // as a refusal.
            if (json == null) throw new IllegalStateException("MCLeaks answered HTTP " + response.getResponseCode() + " without JSON");
            if (!json.optBoolean("success")) throw new IllegalStateException("MCLeaks refused the token: " + json.optString("errorMessage"));
            // A successful answer must contain result.mcname. If it does not, getJSONObject or
            // getString throws a JSONException out of the task.
            return new Result<>(new MCLeaksRedeemResult(json.getJSONObject("result").getString("mcname")));
        });
    }

    public static class Result<T> {
        private final T result;

        public Result(@NotNull T result) {
            this.result = result;
        }

        @NotNull
        public T getResult() {
            return result;
        }
    }
}
