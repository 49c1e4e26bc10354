/*
 * Wraps the app's server endpoints as asynchronous calls. Each public method builds either a query
 * string or a map of form fields, hands it with a listener to the shared HttpRequestHelper, and
 * reports only through the Result callback it was given, never through a return value. Listeners
 * read the body in one of three ways: Gson arrays pulled out through getJsonArray, org.json or
 * Gson field reads, or a scan of the helper's String-to-String map, where keys such as error,
 * token, success or message choose between onError and resultResponse. The game list, the update
 * URL and the announcement are kept on UserSingleton, so each is fetched only while its field is
 * null and is then answered from memory.
 */
package daog.cc.cebutres;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import daog.cc.cebutres.Helpers.UserSingleton;
import daog.cc.cebutres.Models.Balance;
import daog.cc.cebutres.Models.BetEntry;
import daog.cc.cebutres.Models.BetItem;
import daog.cc.cebutres.Models.BooleanString;
import daog.cc.cebutres.Models.BuyRequest;
import daog.cc.cebutres.Models.City;
import daog.cc.cebutres.Models.Claim;
import daog.cc.cebutres.Models.CoinType;
import daog.cc.cebutres.Models.CutOff;
import daog.cc.cebutres.Models.DrawSchedule;
import daog.cc.cebutres.Models.Game;
import daog.cc.cebutres.Models.GameInfo;
import daog.cc.cebutres.Models.GameType;
import daog.cc.cebutres.Models.HotNumber;
import daog.cc.cebutres.Models.HotNumbers;
import daog.cc.cebutres.Models.LiveDraw;
import daog.cc.cebutres.Models.Merchants;
import daog.cc.cebutres.Models.Multiplier;
import daog.cc.cebutres.Models.OutletsInfo;
import daog.cc.cebutres.Models.Province;
import daog.cc.cebutres.Models.Result;
import daog.cc.cebutres.Models.SettingsInfo;
import daog.cc.cebutres.Models.Transaction;
import daog.cc.cebutres.Models.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state. The three fields are set once in the constructor and only read
 * afterwards, so several requests from one instance can be outstanding at once, each answering
 * through its own callback when the helper's listener runs.
 */
public class ApiService {
    /**
     * Handed unchanged to every HttpRequestHelper call made by this instance.
     */
    private Context context;
    /**
     * The only path to the network in this class. Most methods give it a relative endpoint name,
     * while saveBets, calculateClaim and sendCredit build a full URL from Constants.API_URL and
     * pass it to the NotFixedURL variant.
     */
    HttpRequestHelper requestHelper;
    /**
     * Shared by every listener to turn JSON arrays and objects into model types; its date pattern
     * decides how date-typed model fields are read.
     */
    private Gson gson;

    /**
     * Creates a fresh HttpRequestHelper and Gson for each instance; nothing is sent until one of
     * the methods is called.
     */
    public ApiService(Context context) {
        this.context = context;
        this.requestHelper = new HttpRequestHelper();
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Date-typed fields in the model classes are read with this pattern: month, day, two-digit
        // year, then hours on a 12-hour clock, minutes and an AM/PM marker.
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        gson = gsonBuilder.create();
    }

    /**
     * Appends key=value& for every map entry after the getresults? prefix, in the map's own
     * iteration order and with values used as given. For example {game=2, date=x} yields
     * getresults?game=2&date=x& with a trailing ampersand, and an empty map leaves just
     * getresults?.
     */
    public void getResults(Map<String, String> keyValuePairs, final Result.ResultsCallback<Result> resultsCallback) {
        String urlParams = "getresults?";
        for (Map.Entry<String, String> entry : keyValuePairs.entrySet()) {
            urlParams += entry.getKey() + "=" + entry.getValue() + "&";
        }
        // Logs the base URL joined to the path so it can be read, although the helper itself
        // receives only the relative path; the map's toString follows after a space.
        Log.e("REQUEST", Constants.API_URL + urlParams + " " + keyValuePairs.toString());
        // Unlike the POST methods, only the success listener goes to the helper here, with no
        // callback passed as a further argument.
        this.requestHelper.getResponse(this.context, Request.Method.GET, urlParams, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("RESPONSE", String.valueOf(response));
                        try {
                            // Pulls the results array from the serialized body. A JSON null under
                            // results makes getJsonArray throw ClassCastException, which the catch
                            // turns into resultResponse(null).
                            JsonArray resultsJson = getJsonArray(response.toString(), "results");
                            // Arrays.asList gives a fixed-size list backed by the parsed array, so
                            // callers can replace elements but adding or removing throws
                            // UnsupportedOperationException.
                            List<Result> resultList = Arrays.asList(gson.fromJson(resultsJson, Result[].class));
                            // The nested game object is parsed a second time for each result and
                            // attached by index. This relies on element i of resultsJson being the
                            // JSON for element i of resultList, which holds because both come from
                            // the same array.
                            for (int i = 0; i < resultList.size(); i++) {
                                JsonObject gameJson = resultsJson.get(i).getAsJsonObject().get(("game")).getAsJsonObject();
                                Game game = gson.fromJson(gameJson, Game.class);
                                resultList.get(i).setGame(game);
                            }
                            resultsCallback.resultResponse(resultList);
                        } catch (ClassCastException e) {
                            resultsCallback.resultResponse(null);
                        }
                    }
                });
    }

    /**
     * Reports onError("noData") when the server sends merchants as JSON null, and otherwise the
     * parsed Merchants list.
     */
    public void getMerchants(final Result.ResultsCallback<Merchants> resultsCallback) {
        requestHelper.getResponse(context, Request.Method.GET, "get_merchants", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("RESPONSE", String.valueOf(response));
                        // A text search on the serialized body catches the null array before
                        // getJsonArray would try to cast it. The match needs the exact spelling
                        // with no space before null, which holds because org.json writes its
                        // toString output without spaces.
                        if(response.toString().contains("merchants\":null")) {
                            resultsCallback.onError("noData");
                            return;
                        }
                        try {
                            JsonArray merchantJson = getJsonArray(response.toString(), "merchants");
                            List<Merchants> merchantList = Arrays.asList(gson.fromJson(merchantJson, Merchants[].class));
                            resultsCallback.resultResponse(merchantList);
                        } catch (ClassCastException e) {
                            resultsCallback.resultResponse(null);
                        }
                    }
                });
    }

    /**
     * Cash-in amounts are requested with amount_type 1.
     */
    public void getAmountsListForCashin(final Result.ResultsCallback<String> resultsCallback) {
        getAmountsList("1", resultsCallback);
    }

    /**
     * Claim amounts are requested with amount_type 2.
     */
    public void getAmountsListForClaims(final Result.ResultsCallback<String> resultsCallback) {
        getAmountsList("2", resultsCallback);
    }

    /**
     * Expects amount to be an array of values that Gson can read as strings; numbers become their
     * text. The values come back in server order, and a JSON null under amount reaches the catch
     * and yields null instead of a list.
     */
    private void getAmountsList(String type, final Result.ResultsCallback<String> resultsCallback) {
        String url = "get_amount_details?amount_type=" + type;
        requestHelper.getResponse(context, Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("RESPONSE", String.valueOf(response));
                        try {
                            JsonArray amountsJson = getJsonArray(response.toString(), "amount");
                            List<String> amounts = Arrays.asList(gson.fromJson(amountsJson, String[].class));
                            resultsCallback.resultResponse(amounts);
                        } catch (ClassCastException e) {
                            resultsCallback.resultResponse(null);
                        }
                    }
                });
    }

    /**
     * Sends all of betEntries in one POST to savebet, together with the coin type, the app-side
     * bet reference and an optional draw date and time, and reports the single value the server
     * replies with.
     */
    public void saveBets(String gameId, String token, List<BetEntry> betEntries, final String drawDate, final String drawTime, String coinType, String appBetReference, final Result.ResultCallback<String> resultsCallback) {
        final String url = Constants.API_URL + "savebet";
        Map<String, String> Params = new HashMap<>();
        Params.put("game_id", gameId);
        Params.put("token", token);
        Params.put("coin_type", coinType);
        Params.put("app_bet_reference", appBetReference);
        // Date and time are sent only when both are non-null and non-empty. The single drawDate
        // fills both drawdatefrom and drawdateto, so the range covers just that one date; without
        // the pair, no draw fields go out at all.
        if (drawDate != null && drawDate.length() > 0 && drawTime != null && drawTime.length() > 0) {
            Params.put("drawdatefrom", drawDate);
            Params.put("drawdateto", drawDate);
            Params.put("drawtime", drawTime);
        }
        // Each entry becomes three indexed fields. With two entries, the first straight and the
        // second rambol, the map gets bets[0][bet_amount], bets[0][bet_number], bets[0][rambol]=0,
        // then bets[1][bet_amount], bets[1][bet_number], bets[1][rambol]=1. Each amount is in
        // String.valueOf form. An empty list sends no bets fields.
        int count = 0;
        for (BetEntry betEntry : betEntries) {
            Params.put("bets[" + count + "][bet_amount]", String.valueOf(betEntry.getAmount()));
            Params.put("bets[" + count + "][bet_number]", betEntry.getBetNumber());
            Params.put("bets[" + count + "][rambol]", String.valueOf(betEntry.isRambol() ? 1 : 0 ));
            count++;
        }
        // Keep the session token out of the log
        Map<String, String> loggedParams = new HashMap<>(Params);
        // Only the copy loses the token; Params still carries it, and Params is what the request
        // sends.
        loggedParams.remove("token");
        Log.e("SaveBets", "Request " + loggedParams.toString());
        // Goes through the helper's NotFixedURLNoTimeOutNoRetry variant with the full URL built
        // above, and the callback is passed to the helper as well as being used by the listener.
        requestHelper.getResponseForPostRequestsNotFixedURLNoTimeOutNoRetry(context, url, Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        // Only the first entry the map yields is read. Key error goes to onError,
                        // any other key passes its value to resultResponse, and the return stops
                        // the loop. An empty map calls neither callback.
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            Log.e("SaveBets", "Result " + value);
                            if (key.equals("error")) {
                                resultsCallback.onError(value);
                            } else  {
                                resultsCallback.resultResponse(value);
                            }
                            return;
                        }
                    }
                }, resultsCallback);
    }

    /**
     * The default here is the reverse of saveBets. Only a first key of success counts as a result,
     * and any other key, not just error, sends its value to onError.
     */
    public void calculateClaim(String amount, String token, final Result.ResultCallback<String> resultsCallback) {
        final String url = Constants.API_URL + "calculate_claim_transaction";
        Map<String, String> Params = new HashMap<>();
        Params.put("amount", amount);
        Params.put("token", token);
        requestHelper.getResponseForPostRequestsNotFixedURLNoTimeOutNoRetry(context, url, Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            Log.e("SaveBets", "Result " + value);
                            if (key.equals("success")) {
                                resultsCallback.resultResponse(value);
                            } else  {
                                resultsCallback.onError(value);
                            }
                            return;
                        }
                    }
                }, resultsCallback);
    }

    /**
     * Uses contains rather than equals, so any first key with error inside it, such as error or
     * error_message, counts as a failure. Every other key counts as success, and its value is
     * passed on.
     */
    public void forgotPassword(String mobile, final Result.ResultCallback<String> resultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("mobile", mobile);

        Log.e("API", "Forgot password invoke WS");
        // Passes a relative endpoint name to getResponseForPostRequests, as most of the POST
        // methods here do.
        requestHelper.getResponseForPostRequests(context, "forgot_password", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            if (key.contains("error")) {
                                resultsCallback.onError(value);
                            } else {
                                resultsCallback.resultResponse(value);
                            }
                            return;
                        }
                    }
                }, resultsCallback);
    }

    /**
     * Follows the same first-entry, contains-error rule as forgotPassword; the new password goes
     * out as newpassword next to the code and mobile.
     */
    public void resetPassword(String code, String mobile, String password, final Result.ResultCallback<String> resultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("code", code);
        Params.put("mobile", mobile);
        Params.put("newpassword", password);

        requestHelper.getResponseForPostRequests(context, "reset_password", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            if (key.contains("error")) {
                                resultsCallback.onError(value);
                            } else {
                                resultsCallback.resultResponse(value);
                            }
                            return;
                        }
                    }
                }, resultsCallback);
    }

    /**
     * Sends the full sign-up form, including location and sponsor fields, and lets the reply's
     * first entry decide the outcome.
     */
    public void registerUser(String name, String password, String email, String phone, String sponsorId, String region, String province, String city, String provinceCode, final Result.ResultCallback<String> resultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("name", name);
        Params.put("password", password);
        Params.put("email", email);
        Params.put("phone", phone);
        Params.put("sponsor_id", sponsorId);
        Params.put("region", region);
        Params.put("province", province);
        Params.put("city", city);
        Params.put("province_code", provinceCode);

        requestHelper.getResponseForPostRequests(context, "user_registration", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            // Only error, token and result are recognized. If the first key is
                            // anything else, neither callback fires, because the return still runs
                            // after this chain.
                            if (key.equals("error")) {
                                resultsCallback.onError(value);
                            } else if (key.equals("token") || key.equals("result")) {
                                resultsCallback.resultResponse(value);
                            }
                            return;
                        }
                    }
                }, resultsCallback);
    }

    /**
     * Registers an account tied to an outside auth id. The loop keeps scanning entries until it
     * meets error or token, so unlike registerUser the key order does not matter; if neither key
     * appears, no callback fires.
     */
    public void registerFBUser(String authid, String name, String email, String phone, String sponsorId, String region, String province, String city, String provinceCode, final Result.ResultCallback<String> resultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("name", name);
        // The same auth id goes out under two keys that differ only in letter case.
        Params.put("uidfromauth", authid);
        Params.put("uidFromAuth", authid);
        Params.put("email", email);
        Params.put("phone", phone);
        Params.put("sponsor_id", sponsorId);
        Params.put("region", region);
        Params.put("province", province);
        Params.put("city", city);
        Params.put("province_code", provinceCode);

        Log.e("REGISTERFB", "Authid " + authid);
        requestHelper.getResponseForPostRequests(context, "save_user_from_authid", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            if (key.equals("error")) {
                                resultsCallback.onError(value);
                                return;
                            } else if (key.equals("token")) {
                                resultsCallback.resultResponse(value);
                                return;
                            }
                        }
                    }
                }, resultsCallback);
    }

    /**
     * Looks up the auth id and routes the answer to one of two callbacks. isExistCallback gets the
     * text for the next step, and loginSucceedCallback gets a session token.
     */
    public void checkFbUid(String authid, final Result.ResultCallback<String> isExistCallback, final Result.ResultCallback<String> loginSucceedCallback) {
        String url = "check_user_id_from_auth?uidFromAuth=" + authid;
        requestHelper.getResponse(context, Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Each flag is true only when the field exists and its string value,
                            // ignoring case, equals true; a missing field counts as false. For
                            // example {isExist: "TRUE"} with no isVerified reads as existing but
                            // unverified.
                            boolean isExist = (response.has("isExist") ? response.getString("isExist").toLowerCase().equals("true") : false);
                            boolean isVerified = (response.has("isVerified") ? response.getString("isVerified").toLowerCase().equals("true") : false);
                            // With neither flag, the user must be created. With only isExist, the
                            // server's message is passed on. With both, the token goes to
                            // loginSucceedCallback. isVerified without isExist matches no branch,
                            // so no callback fires.
                            if (!isExist && !isVerified) {
                                isExistCallback.resultResponse("Create user");
                            } else if (isExist && !isVerified) {
                                // Send verification again message
                                isExistCallback.resultResponse(response.getString("message"));
                            } else if (isExist && isVerified) {
                                // Can login
                                loginSucceedCallback.resultResponse(response.getString("token"));
                            }
                        } catch (JSONException e) {
                            // A missing message or token field throws JSONException and is
                            // reported only to isExistCallback; loginSucceedCallback has no error
                            // path in this method.
                            isExistCallback.onError("Something went wrong!");
                        }
                    }
                });
    }

    /**
     * The reply's content is ignored. Whatever the server sends, the callback gets
     * resultResponse(null), and the raw ResultCallback type accepts null without a cast.
     */
    public void logout(String token, final Result.ResultCallback resultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        requestHelper.getResponseForPostRequests(context, "logout", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        resultsCallback.resultResponse(null);
                    }
                }, resultsCallback);
    }

    /**
     * Sends the app version along with the credentials. Only a first key of token is success, so
     * the value of any other first key, error text or not, goes to onError.
     */
    public void login(String username, String password, String version, final Result.ResultCallback<String> resultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("password", password);
        Params.put("mobile", username);
        Params.put("app_version", version);
        requestHelper.getResponseForPostRequests(context, "login", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            if (key.equals("token")) {
                                resultsCallback.resultResponse(value);
                            } else {
                                resultsCallback.onError(value);
                            }
                            return;
                        }
                    }
                }, resultsCallback);
    }

    /**
     * Any first key other than error counts as success and is reported as true, dropping the
     * server's value.
     */
    public void resendVerificationCode(String mobile, final Result.ResultCallback<Boolean> resultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("mobile", mobile);

        requestHelper.getResponseForPostRequests(context, "resend_code", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            if (key.equals("error")) {
                                resultsCallback.onError(value);
                            } else {
                                resultsCallback.resultResponse(true);
                            }
                            return;
                        }
                    }
                }, resultsCallback);
    }

    /**
     * Uses the helper's String-response POST, so the body is parsed here with Gson rather than
     * arriving as a map.
     */
    public void getUserBalance(String token, final Result.ResultCallback<Balance> resultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        requestHelper.getStringResponseForPost(context, "get_user_balance", Params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any mention of expire in the body, in any letter case, is taken as an
                        // expired token before the JSON is read. This also matches the word if it
                        // appears inside another field.
                        if(response.toLowerCase().contains("expire")) {
                            resultsCallback.onError("Token expired.");
                            return;
                        }
                        JsonParser parser = new JsonParser();
                        // Expects result to be an object holding claim_balance, balance,
                        // server_date and server_time. getAsString also turns numbers into text,
                        // so a numeric balance such as 150 arrives as "150".
                        JsonObject obj = parser.parse(response).getAsJsonObject();
                        Balance balanceObj = new Balance();
                        JsonObject jsonObject = obj.getAsJsonObject("result");
                        balanceObj.setWinnings(jsonObject.get("claim_balance").getAsString());
                        balanceObj.setBalance(jsonObject.get("balance").getAsString());
                        balanceObj.setServerDate(jsonObject.get("server_date").getAsString());
                        balanceObj.setServerTime(jsonObject.get("server_time").getAsString());
                        Log.e("balance", balanceObj.getWinnings() + " " + balanceObj.getBalance());
                        resultsCallback.resultResponse(balanceObj);
                    }
                });
    }

    /**
     * Asks the server whether a number can still take a bet of this amount for the coin type and
     * draw, and returns the winning amount it quotes.
     */
    public void checkNumberSoldoutAndLimit(String token, String gameId, String number, String amount, boolean isRambol, String coinType, String drawdate, String drawtime, final Result.ResultCallback<String> resultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        Params.put("gameid", gameId);
        Params.put("betnumber", number);
        Params.put("betamount", amount);
        Params.put("coin_type", coinType);
        // Draw date and time go out only as a non-empty pair, the same rule that saveBets applies.
        if (drawdate != null && drawdate.length() > 0 && drawtime != null && drawtime.length() > 0) {
            Params.put("drawdate", drawdate);
            Params.put("drawtime", drawtime);
        }
        // rambol is sent as 1 when set and left out entirely otherwise, whereas saveBets always
        // sends 0 or 1.
        if (isRambol) {
            Params.put("rambol", "1");
        }
        requestHelper.getResponseForPostRequests(context, "check_soldout_and_limit", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        // Every entry is scanned. An error entry calls onError and scanning
                        // continues, while a winning_amount entry calls resultResponse and ends
                        // the loop. If neither key appears, no callback fires.
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            if (key.equals("error")) {
                                resultsCallback.onError(value);
                            } else if(key.equals("winning_amount")) {
                                resultsCallback.resultResponse(value);
                                return;
                            }
                        }
                    }
                }, resultsCallback);
    }

    /**
     * Stores a contact's name and mobile. Like checkNumberSoldoutAndLimit, it scans all entries,
     * stops on success, and fires nothing when neither error nor success is present.
     */
    public void saveNumber(String token, String name, String mobile, final Result.ResultCallback<String> resultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        Params.put("mobile", mobile);
        Params.put("name", name);
        requestHelper.getResponseForPostRequests(context, "save_contact", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            if (key.equals("error")) {
                                resultsCallback.onError(value);
                            } else if(key.equals("success")) {
                                resultsCallback.resultResponse(value);
                                return;
                            }
                        }
                    }
                }, resultsCallback);
    }

    /**
     * Uses the helper's NoRetry variant with a relative path. The first entry decides, and any
     * non-error key counts as success, with its value passed on.
     */
    public void convertWinningToCredit(final String token, String amount, String coinType, final Result.ResultCallback<String> resultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        Params.put("convertAmount", amount);
        Params.put("coin_type", coinType);
        requestHelper.getResponseForPostRequestsNoRetry(context, "convert_winning_wallet", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            if (key.equals("error")) {
                                resultsCallback.onError(value);
                            } else {
                                resultsCallback.resultResponse(value);
                            }
                            return;
                        }
                    }
                }, resultsCallback);
    }

    /**
     * Moves credit to another mobile and sends the account password with it. Like saveBets, it
     * builds the full URL itself and goes through the NotFixedURLNoTimeOutNoRetry variant.
     */
    public void sendCredit(String token, String mobile, String amount, String password, String coinType, final Result.ResultCallback<String> resultsCallback) {
        String url = Constants.API_URL + "send_credit";
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        Params.put("mobile", mobile);
        Params.put("amount", amount);
        Params.put("password", password);
        Params.put("coin_type", coinType);
        requestHelper.getResponseForPostRequestsNotFixedURLNoTimeOutNoRetry(context, url, Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            if (key.equals("error")) {
                                resultsCallback.onError(value);
                            } else  {
                                resultsCallback.resultResponse(value);
                            }
                            return;
                        }
                    }
                }, resultsCallback);
    }

    /**
     * Sends the device's push registration id, the phone name and the inactive flag exactly as
     * given. The first entry decides, and any non-error key passes its value on.
     */
    public void saveRegistrationId(String token, String registrationId, String inactive, String phoneName, final Result.ResultCallback<String> resultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        Params.put("registrationid", registrationId);
        Params.put("inactive", inactive);
        Params.put("phonename", phoneName);
        requestHelper.getResponseForPostRequests(context, "saveuserregistrationid", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            if (key.equals("error")) {
                                resultsCallback.onError(value);
                            } else  {
                                resultsCallback.resultResponse(value);
                            }
                            return;
                        }
                    }
                }, resultsCallback);
    }

    /**
     * Collects the profile from a flat map into one UserInfo. Unlike the first-entry handlers, it
     * reads every entry before replying.
     */
    public void getUserInfo(String token, final Result.ResultCallback<UserInfo> resultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        requestHelper.getResponseForPostRequests(context, "get_user_info", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        // Check if user has provided RegionPcrMtx
                        boolean hasRegionPcrMtx = true;
                        // Fields absent from the response stay empty strings, and hasPassword
                        // stays false.
                        String name = "";
                        String email = "";
                        String phone = "";
                        String userid = "";
                        String username = "";
                        boolean hasPassword = false;
                        // An error entry anywhere stops the scan and sends only onError, even if
                        // profile fields were read before it.
                        for(Map.Entry<String,String> item: response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            if (key.equals("error")) {
                                resultsCallback.onError(value);
                                return;
                            } else if(key.equals("name")) {
                                name = value;
                            }  else if(key.equals("email")) {
                                email = value;
                            }  else if(key.equals("phone")) {
                                phone = value;
                            }  else if(key.equals("user_id")) {
                                userid = value;
                            }  else if(key.equals("username")) {
                                username = value;
                            }  else if(key.equals("has_password")) {
                                // Only the exact lower-case text true sets hasPassword; for
                                // example "True" leaves it false.
                                hasPassword = (value.equals("true"));
                            } else if(key.equals("region") && (value == null || value.length() <= 0 || value.equals("null"))) {
                                hasRegionPcrMtx = false;
                            } else if(key.equals("city") && (value == null || value.length() <= 0 || value.equals("null"))) {
                                hasRegionPcrMtx = false;
                            } else if(key.equals("province") && (value == null || value.length() <= 0 || value.equals("null"))) {
                                hasRegionPcrMtx = false;
                            } else if(key.equals("province_code") && (value == null || value.length() <= 0 || value.equals("null"))) {
                                hasRegionPcrMtx = false;
                            }
                        }
                        resultsCallback.resultResponse(new UserInfo(name, email, phone, userid, username, hasPassword, hasRegionPcrMtx));
                    }
                }, resultsCallback);
    }

    /**
     * Builds its list by hand in an ArrayList, so unlike the Gson-backed lists in this class, the
     * caller can add to or remove from the result.
     */
    public void getHearing(final Result.ResultsCallback<String> resultsCallback) {
        requestHelper.getResponse(context, Request.Method.GET, "get_all_hearing_numbers", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("GETHEARING", response.toString());
                        try {
                            JsonArray hearingJson = getJsonArray(response.toString(), "hearingNumbers");
                            List<String> hearings = new ArrayList<>();
                            for (int i = 0; i < hearingJson.size(); i++) {
                                // Each array element must be an object whose number field is read
                                // as a string; the element's other fields are dropped.
                                hearings.add(hearingJson.get(i).getAsJsonObject().get(("number")).getAsString());
                            }
                            Log.e("GETHEARING", "count " + hearingJson.size());
                            resultsCallback.resultResponse(hearings);
                        } catch (ClassCastException e) {
                            resultsCallback.resultResponse(null);
                        }
                    }
                });
    }

    /**
     * Reads hearingDrawing.imageUrl with org.json, whose getters throw JSONException when either
     * level is missing. That exception and a cast failure both become the same generic onError
     * text.
     */
    public void getHearingDrawing(final Result.ResultCallback<String> resultsCallback) {
        requestHelper.getResponse(context, Request.Method.GET, "get_hearing_drawing", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("RESPONSE", String.valueOf(response));
                        try {
                            String imageUrl = response.getJSONObject("hearingDrawing").getString("imageUrl");
                            resultsCallback.resultResponse(imageUrl);
                        } catch (ClassCastException | JSONException e) {
                            resultsCallback.onError("Something went wrong!");
                        }
                    }
                });
    }

    public void getProvinces(final Result.ResultsCallback<Province> resultsCallback) {
        requestHelper.getResponse(context, Request.Method.GET, "get_province_list", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A missing data key gives a null array and onError("noData"); a present
                        // array is read straight into Province objects.
                        JsonArray provinceJson = getJsonArray(response.toString(), "data");
                        if (provinceJson == null) {
                            resultsCallback.onError("noData");
                            return;
                        }
                        List<Province> provinces = Arrays.asList(gson.fromJson(provinceJson, Province[].class));
                        resultsCallback.resultResponse(provinces);
                    }
                });
    }

    /**
     * Has the same shape as getProvinces, reading the data array into City objects and reporting
     * noData when the key is absent.
     */
    public void getCities(final Result.ResultsCallback<City> resultsCallback) {
        requestHelper.getResponse(context, Request.Method.GET, "get_cities_list", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JsonArray cityJson = getJsonArray(response.toString(), "data");
                        if (cityJson == null) {
                            resultsCallback.onError("noData");
                            return;
                        }
                        List<City> cities = Arrays.asList(gson.fromJson(cityJson, City[].class));
                        resultsCallback.resultResponse(cities);
                    }
                });
    }

    /**
     * Builds the query by concatenation in the order token, drawtime, gameid, datefrom, dateto,
     * with each value used as given.
     */
    public void getHotNumbers(String token, String gameId, String drawTime, String dateFrom, String dateTo, final Result.ResultCallback<HotNumbers> resultsCallback) {
        String url = "get_hotnumbers?token=" + token;
        url += "&drawtime=" + drawTime;
        url += "&gameid=" + gameId;
        url += "&datefrom=" + dateFrom;
        url += "&dateto=" + dateTo;
        requestHelper.getResponse(context, Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject success = null;
                        String result = null;
                        try {
                            // "success" and its latest_result.result are required. The result
                            // supplies the text stored next to the hot numbers.
                            success = response.getJSONObject("success");
                            result = success.getJSONObject("latest_result").getString("result");
                        } catch (JSONException e) {
                            resultsCallback.onError("noData");
                            return;
                        }
                        if (success == null) {
                            resultsCallback.onError("noData");
                            return;
                        }
                        // The hot-number array is taken from success by serializing that org.json
                        // object back to text and reparsing it with Gson. A missing hotnumbers key
                        // gives null and onError("noData").
                        JsonArray hotnumbersJson = getJsonArray(success.toString(), "hotnumbers");
                        if (hotnumbersJson == null) {
                            resultsCallback.onError("noData");
                            return;
                        }
                        List<HotNumber> hotnumbers = Arrays.asList(gson.fromJson(hotnumbersJson, HotNumber[].class));
                        // Pairs the parsed list with the latest result text read earlier, so both
                        // come from the same response.
                        HotNumbers resultsWithHotNumbers = new HotNumbers(hotnumbers, result);
                        resultsCallback.resultResponse(resultsWithHotNumbers);
                    }
                });
    }

    /**
     * Scans all entries. error ends the scan with onError, while numbers calls resultResponse
     * without returning, so the numbers value is delivered wherever it falls in the map. If
     * neither key is present, no callback fires.
     */
    public void getNumbersTable(final String token, final Result.ResultCallback<String> resultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        requestHelper.getResponseForPostRequests(context, "get_numbers_for_number_table", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        Log.e("RESPONSE", String.valueOf(response));
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            if (key.equals("error")) {
                                resultsCallback.onError(value);
                                return;
                            } else  if(key.equals("numbers")) { // Success
                                resultsCallback.resultResponse(value);
                            }
                        }
                    }
                }, resultsCallback);
    }

    public void getCashinDetails(String type, final Result.ResultCallback<String> resultsCallback) {
        // The type is placed in the query string as given.
        String url = "get_cashin_details?type=" + type;
        requestHelper.getResponse(context, Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("RESPONSE", String.valueOf(response));
                        try {
                            // The org.json object is turned back into text and reparsed with Gson
                            // so that has and getAsString can be used on it.
                            JsonParser parser = new JsonParser();
                            JsonObject obj = parser.parse(response.toString()).getAsJsonObject();
                            // error is checked before details, so a body holding both reports the
                            // error. A body with neither key fires no callback.
                            if (obj.has("error"))
                            {
                                resultsCallback.onError(obj.get("error").getAsString());
                                return;
                            } else if (obj.has("details")) {
                                resultsCallback.resultResponse(obj.get("details").getAsString());
                            }
                        } catch (ClassCastException e) {
                            resultsCallback.onError("Something went wrong!");
                        }
                    }
                });
    }

    public void getAppVersion(String version, boolean isStore, final Result.ResultCallback<String> resultsCallback) {
        // The installed version goes in the query, and isStore adds isStore=1; the flag is left
        // out when isStore is false.
        String url = "get_app_version?version=" + version;
        if (isStore) {
            url += "&isStore=1";
        }
        requestHelper.getResponse(context, Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("RESPONSE", String.valueOf(response));
                        try {
                            JsonParser parser = new JsonParser();
                            JsonObject obj = parser.parse(response.toString()).getAsJsonObject();
                            // Uses the same error-then-message order as getCashinDetails; if
                            // neither key is present, no callback fires.
                            if (obj.has("error"))
                            {
                                resultsCallback.onError(obj.get("error").getAsString());
                                return;
                            }
                            else if (obj.has("message"))
                            {
                                resultsCallback.resultResponse(obj.get("message").getAsString());
                            }
                        } catch (ClassCastException e) {
                            resultsCallback.onError("Something went wrong!");
                        }
                    }
                });
    }

    public void getLiveDrawUrl(String token, final Result.ResultsCallback<LiveDraw> resultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);

        requestHelper.getStringResponseForPost(context, "get_live_draw_url", Params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Reads all_live_draw from the String body and passes the parsed LiveDraw
                        // list straight to the callback, with no catch around the parse.
                        JsonArray list = getJsonArray(response, "all_live_draw");
                        List<LiveDraw> liveDraws = Arrays.asList(gson.fromJson(list, LiveDraw[].class));
                        resultsCallback.resultResponse(liveDraws);
                    }
                });
    }

    public void getMessengerUrl(final Result.ResultCallback<String> resultsCallback) {
        requestHelper.getResponse(context, Request.Method.GET, "get_messenger_url", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("RESPONSE", String.valueOf(response));
                        try {
                            JsonParser parser = new JsonParser();
                            JsonObject obj = parser.parse(response.toString()).getAsJsonObject();
                            // Uses the same order as getCashinDetails: error first, then url, and
                            // otherwise nothing.
                            if (obj.has("error"))
                            {
                                resultsCallback.onError(obj.get("error").getAsString());
                                return;
                            }
                            else if (obj.has("url"))
                            {
                                resultsCallback.resultResponse(obj.get("url").getAsString());
                            }
                        } catch (ClassCastException e) {
                            resultsCallback.onError("Something went wrong!");
                        }
                    }
                });
    }

    /**
     * Records a deposit with sender and receiver numbers, a reference number, a note, a type and
     * the coin type, sent through the NoRetry variant.
     */
    public void cashinRequest(String token, String amount, String sender, String receiver, String refno, String note, String type, String coinType, final Result.ResultCallback<String> resultsCallback){
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        Params.put("amount", amount);
        Params.put("sender_number", sender);
        Params.put("receiver_number", receiver);
        Params.put("refno", refno);
        Params.put("type", type);
        Params.put("note", note);
        Params.put("coin_type", coinType);

        // Keep the session token out of the log
        Map<String, String> loggedParams = new HashMap<>(Params);
        // What gets logged is the copy; Params keeps the token for the request itself.
        loggedParams.remove("token");
        Log.e("Cashin Request", loggedParams.toString());
        requestHelper.getResponseForPostRequestsNoRetry(context, "cashin_deposit", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        // Scans until error or id appears, and the id value is what the caller
                        // receives. If neither key is present, no callback fires.
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            if (key.equals("error")) {
                                resultsCallback.onError(value);
                                return;
                            } else if (key.equals("id")) {
                                resultsCallback.resultResponse(value);
                                return;
                            }
                        }
                    }
                }, resultsCallback);
    }

    /**
     * Attaches proof to an existing buy-code request, identified by its request id and reference
     * number. Scans entries until it finds error or message.
     */
    public void confirmBuyCode(String token, String attachment, String requestId, String refNo, final Result.ResultCallback<String> resultsCallback){
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        Params.put("attachment", attachment);
        Params.put("request_id", requestId);
        Params.put("ref_no", refNo);

        requestHelper.getResponseForPostRequests(context, "buy_code_attachment", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            if (key.equals("error")) {
                                resultsCallback.onError(value);
                                return;
                            } else if (key.equals("message")) {
                                resultsCallback.resultResponse(value);
                                return;
                            }
                        }
                    }
                }, resultsCallback);
    }

    /**
     * Opens a buy-code request for an outlet type and outlet id, using the same error-or-message
     * scan as confirmBuyCode.
     */
    public void requestBuyCode(String token, String outlet_type, String outlet_id, String amount, final Result.ResultCallback<String> resultsCallback){
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        Params.put("outlet_type", outlet_type);
        Params.put("outlet_id", outlet_id);
        Params.put("amount", amount);

        requestHelper.getResponseForPostRequests(context, "request_buy_code", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            if (key.equals("error")) {
                                resultsCallback.onError(value);
                                return;
                            } else if (key.equals("message")) {
                                resultsCallback.resultResponse(value);
                                return;
                            }
                        }
                    }
                }, resultsCallback);
    }

    /**
     * Reads the requests array from the String body into BuyRequest objects. A JSON null there
     * raises ClassCastException, which yields a null list.
     */
    public void getBuyCodeRequests(String token, final Result.ResultsCallback<BuyRequest> resultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        requestHelper.getStringResponseForPost(context, "get_request_buy_code", Params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JsonArray requestsJson = getJsonArray(response, "requests");
                            List<BuyRequest> buyCodeRequests = Arrays.asList(gson.fromJson(requestsJson, BuyRequest[].class));
                            Log.e("Claims", "count " + buyCodeRequests.size());
                            resultsCallback.resultResponse(buyCodeRequests);
                        } catch (ClassCastException e) {
                            resultsCallback.resultResponse(null);
                        }
                    }
                });
    }

    /**
     * Fetches four lists of key-value pairs in one call and wraps them in a single OutletsInfo, in
     * the order outlet types, remittances, banks, others.
     */
    public void getOutletsInfo(String token, final Result.ResultCallback<OutletsInfo> outletsInfoResultCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);

        requestHelper.getStringResponseForPost(context, "get_outlets_info", Params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any occurrence of error in the raw body, not only as a key, is reported
                        // as an expired token without the body being parsed.
                        if(response.contains("error")) {
                            outletsInfoResultCallback.onError("Token expired.");
                            return;
                        }
                        try {
                            // The four arrays are read from the same string, with a fresh parse
                            // inside getJsonArray each time. The catch covers malformed text and
                            // reports it as a connection failure.
                            JsonArray outletTypesJson = getJsonArray(response, "outlet_types");
                            List<OutletsInfo.KeyValue> outletTypes = Arrays.asList(gson.fromJson(outletTypesJson, OutletsInfo.KeyValue[].class));
                            JsonArray remittanceJson = getJsonArray(response, "remittances");
                            List<OutletsInfo.KeyValue> remittances = Arrays.asList(gson.fromJson(remittanceJson, OutletsInfo.KeyValue[].class));
                            JsonArray banksJson = getJsonArray(response, "banks");
                            List<OutletsInfo.KeyValue> banks = Arrays.asList(gson.fromJson(banksJson, OutletsInfo.KeyValue[].class));
                            JsonArray othersJson = getJsonArray(response, "other");
                            List<OutletsInfo.KeyValue> others = Arrays.asList(gson.fromJson(othersJson, OutletsInfo.KeyValue[].class));

                            OutletsInfo outletsInfo = new OutletsInfo(outletTypes, remittances, banks, others);
                            outletsInfoResultCallback.resultResponse(outletsInfo);
                        } catch (JsonSyntaxException e) {
                            outletsInfoResultCallback.onError("Cannot connect to server.");
                        }
                    }
                });
    }

    public void getUserTransactionHistory(String token, final Result.ResultsCallback<Transaction> transactionsResultCallback) {
        // Asks for the whole history by passing null for both dates.
        getUserTransactionHistory(token, null, null, transactionsResultCallback);
    }

    public void getUserTransactionHistory(String token, String fromDate, String toDate, final Result.ResultsCallback<Transaction> transactionsResultCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        // Dates are sent only when both are non-null. Passing just one of them sends neither, so
        // the request carries no date range.
        if (fromDate != null && toDate != null) {
            Params.put("fromdate", fromDate);
            Params.put("todate", toDate);
        }

        requestHelper.getStringResponseForPost(context, "get_user_transaction_history", Params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("TRANSACT", response);
                        // A null history array is detected by text search on the body and reported
                        // as noData, before getJsonArray would try to cast it.
                        if (response.contains("history\":null")) {
                            transactionsResultCallback.onError("noData");
                            return;
                        }
                        try {
                            JsonArray historyJson = getJsonArray(response, "history");
                            List<Transaction> transactions = Arrays.asList(gson.fromJson(historyJson, Transaction[].class));
                            Log.e("TRANSACT", "count " + transactions.size());
                            transactionsResultCallback.resultResponse(transactions);
                        } catch (ClassCastException e) {
                            transactionsResultCallback.resultResponse(null);
                        }
                    }
                });
    }

    /**
     * The type argument goes out as cashin_code. The reply's first entry decides, and success is
     * reported as true rather than as the server's value.
     */
    public void userCashin(String token, String type, String amount, String coinType, final Result.ResultCallback<Boolean> userCashinCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        Params.put("cashin_code", type);
        Params.put("cashin_amount", amount);
        Params.put("coin_type", coinType);

        requestHelper.getResponseForPostRequests(context, "user_cash_in", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            if (key.equals("error")) {
                                userCashinCallback.onError(value);
                            } else {
                                userCashinCallback.resultResponse(true);
                            }

                            return;
                        }
                    }
                }, userCashinCallback);
    }

    /**
     * Fetches bets placed ahead of time for one game between two draw dates, which are read from
     * the success array.
     */
    public void getAdvanceBets(String token, String gameId, String drawDateFrom, String drawDateTo, final Result.ResultsCallback<BetItem> advanceBetsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        Params.put("gameid", gameId);
        Params.put("drawdatefrom", drawDateFrom);
        Params.put("drawdateto", drawDateTo);

        requestHelper.getStringResponseForPost(context, "get_user_advance_bet", Params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("TRANSACT", response);
                        // Any error text in the raw body yields a null list rather than onError,
                        // so callers must handle null as well as a list.
                        if(response.contains("error")) {
                            advanceBetsCallback.resultResponse(null);
                            return;
                        }
                        try {
                            JsonArray betsJson = getJsonArray(response, "success");
                            List<BetItem> bets = Arrays.asList(gson.fromJson(betsJson, BetItem[].class));
                            Log.e("TRANSACT", "count " + bets.size());
                            advanceBetsCallback.resultResponse(bets);
                        } catch (Exception e) {
                            advanceBetsCallback.resultResponse(null);
                        }
                    }
                });
    }


    /**
     * Fetches the latest bets for one game and draw time from the success array; only a
     * ClassCastException is turned into a null list.
     */
    public void getUserLatestBetByDrawtime(String token, String gameId, String drawTime, final Result.ResultsCallback<BetItem> latestBetsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        Params.put("gameid", gameId);
        Params.put("drawtime", drawTime);

        requestHelper.getStringResponseForPost(context, "get_user_latest_bet_by_drawtime", Params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("TRANSACT", response);
                        try {
                            JsonArray betsJson = getJsonArray(response, "success");
                            List<BetItem> bets = Arrays.asList(gson.fromJson(betsJson, BetItem[].class));
                            Log.e("TRANSACT", "count " + bets.size());
                            latestBetsCallback.resultResponse(bets);
                        } catch (ClassCastException e) {
                            latestBetsCallback.resultResponse(null);
                        }
                    }
                });
    }

    /**
     * Asks the server for an update link only while UserSingleton.updateUrl is null; once a url is
     * stored, later calls answer from that field without a request.
     */
    public void checkAppVersion(String token, String version, boolean isStore, final Result.ResultCallback<String> resultCallback) {
        UserSingleton instance = UserSingleton.getInstance();
        if (instance.updateUrl == null) {
            Map<String, String> Params = new HashMap<>();
            Params.put("token", token);
            Params.put("version", version);
            // When isStore is set, the isStore field carries the version string.
            if (isStore) {
                Params.put("isStore", version);
            }

            requestHelper.getResponseForPostRequests(context, "check_app_version", Params,
                    new Response.Listener<Map<String, String>>() {
                        @Override
                        public void onResponse(Map<String, String> response) {
                            for (Map.Entry<String, String> item : response.entrySet()) {
                                String key = item.getKey();
                                String value = item.getValue();
                                if (key.equals("error")) {
                                    resultCallback.onError(value);
                                    return;
                                } else if (key.equals("url") && value != null) {
                                    UserSingleton instance = UserSingleton.getInstance();
                                    instance.updateUrl = value;

                                    if (value.length() > 0) {
                                        resultCallback.resultResponse(value);
                                    }
                                    return;
                                }
                            }
                        }
                    }, resultCallback);
        } else {
            // Answers from the cache synchronously, before this method returns; an empty cached
            // value fires no callback, matching the first-call behaviour.
            String value = instance.updateUrl;
            if (value.length() > 0) {
                resultCallback.resultResponse(value);
            }
        }
    }

    /**
     * sponsor_id is sent only when non-null. Any first key other than error reports true.
     */
    public void updateNameAndEmail(String token, String name, String email, String sponsorId, final Result.ResultCallback<Boolean> resultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        Params.put("name", name);
        Params.put("email", email);
        if (sponsorId != null) {
            Params.put("sponsor_id", sponsorId);
        }

        requestHelper.getResponseForPostRequests(context, "update_user_profile", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            if (key.equals("error")) {
                                resultsCallback.onError(value);
                            } else {
                                resultsCallback.resultResponse(true);
                            }
                            return;
                        }
                    }
                }, resultsCallback);
    }

    /**
     * Sends the old and new passwords together, with the same first-entry rule that reports true
     * on success.
     */
    public void updatePassword(String token, String oldpwd, String newpwd, final Result.ResultCallback<Boolean> resultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        Params.put("oldpassword", oldpwd);
        Params.put("newpassword", newpwd);

        requestHelper.getResponseForPostRequests(context, "update_user_password", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            if (key.equals("error")) {
                                resultsCallback.onError(value);
                            } else {
                                resultsCallback.resultResponse(true);
                            }
                            return;
                        }
                    }
                }, resultsCallback);
    }

    /**
     * The new number goes out as phone together with the password, under the same first-entry
     * rule.
     */
    public void updateMobile(String token, String mobile, String password, final Result.ResultCallback<Boolean> resultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        Params.put("phone", mobile);
        Params.put("password", password);
        requestHelper.getResponseForPostRequests(context, "update_user_mobile", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            if (key.equals("error")) {
                                resultsCallback.onError(value);
                            } else {
                                resultsCallback.resultResponse(true);
                            }
                            return;
                        }
                    }
                }, resultsCallback);
    }

    /**
     * Files a claim for payout to an outlet and account. type and outletId are ints sent as their
     * decimal text, so 2 and 15 become "2" and "15".
     */
    public void addClaim(String token, String name, String address, String amount, int type, int outletId, String accountNumber, String mobile, String password, String region, String province, String city, String provinceCode, final Result.ResultCallback<String> resultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        Params.put("name", name);
        Params.put("address", address);
        Params.put("type", String.valueOf(type));
        Params.put("outlet_id", String.valueOf(outletId));
        Params.put("account_number", accountNumber);
        Params.put("mobile", mobile);
        Params.put("password", password);
        Params.put("amount", amount);
        // The four location fields are sent only when all are non-null; if any one is null, none
        // of them go out.
        if (region != null && province != null && city != null && provinceCode != null) {
            Params.put("region", region);
            Params.put("province", province);
            Params.put("city", city);
            Params.put("province_code", provinceCode);
        }

        requestHelper.getResponseForPostRequests(context, "add_claim", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        // The first entry decides: error goes to onError, and any other key's
                        // value is passed to resultResponse.
                        for(Map.Entry<String,String> item: response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            if (key.equals("error")) {
                                resultsCallback.onError(value);
                            } else {
                                resultsCallback.resultResponse(value);
                            }
                            return;
                        }
                    }
                }, resultsCallback);
    }

    public void getCoinInfo(String token, final Result.ResultsCallback<CoinType> coinResultCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        requestHelper.getStringResponseForPost(context, "get_coin_info", Params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Reads the success array into CoinType objects; a JSON null there
                            // gives a null list.
                            JsonArray coinsJson = getJsonArray(response, "success");
                            List<CoinType> coinInfos = Arrays.asList(gson.fromJson(coinsJson, CoinType[].class));
                            Log.e("Claims", "count " + coinInfos.size());
                            coinResultCallback.resultResponse(coinInfos);
                        } catch (ClassCastException e) {
                            coinResultCallback.resultResponse(null);
                        }
                    }
                });
    }

    public void getSettingsInfo(String token, final Result.ResultCallback<SettingsInfo> getSettingsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        requestHelper.getStringResponseForPost(context, "get_settings_info", Params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Reads the success array into SettingsInfo objects, but only the
                            // first element is returned as the settings, and any later elements
                            // are ignored.
                            JsonArray settingsJson = getJsonArray(response, "success");
                            List<SettingsInfo> settingsInfo = Arrays.asList(gson.fromJson(settingsJson, SettingsInfo[].class));
                            Log.e("Claims", "count " + settingsInfo.size());
                            getSettingsCallback.resultResponse(settingsInfo.get(0));
                        } catch (ClassCastException e) {
                            getSettingsCallback.resultResponse(null);
                        }
                    }
                });
    }

    public void getCutoff(String token, final Result.ResultCallback<CutOff> cutoffResultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        requestHelper.getStringResponseForPost(context, "get_total_entry", Params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("TRANSACT", response);
                        // Any error text in the raw body yields null. Otherwise, the success
                        // object of get_total_entry is read into one CutOff.
                        if(response.contains("error")) {
                            cutoffResultsCallback.resultResponse(null);
                            return;
                        }
                        try {
                            JsonParser parser = new JsonParser();
                            JsonObject obj = parser.parse(response).getAsJsonObject();
                            JsonObject successJson = obj.getAsJsonObject("success");
                            CutOff cutOff = gson.fromJson(successJson, CutOff.class);
                            cutoffResultsCallback.resultResponse(cutOff);
                        } catch (ClassCastException e) {
                            cutoffResultsCallback.resultResponse(null);
                        }
                    }
                });
    }

    public void getClaims(String token, final Result.ResultsCallback<Claim> getClaimsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        requestHelper.getStringResponseForPost(context, "view_claims", Params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Reads the claims array into Claim objects; a JSON null there gives a
                            // null list.
                            JsonArray claimsJson = getJsonArray(response, "claims");
                            List<Claim> claims = Arrays.asList(gson.fromJson(claimsJson, Claim[].class));
                            Log.e("Claims", "count " + claims.size());
                            getClaimsCallback.resultResponse(claims);
                        } catch (ClassCastException e) {
                            getClaimsCallback.resultResponse(null);
                        }
                    }
                });
    }

    public void verifyCode(String mobile, String code, final Result.ResultCallback<String> tokenReceiver) {
        Map<String, String> Params = new HashMap<>();
        Params.put("code", code);
        Params.put("mobile", mobile);

        requestHelper.getResponseForPostRequests(context, "verify_code", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            // Only a first key of token counts as verified, and its value goes to
                            // tokenReceiver; any other key's value goes to onError.
                            if (key.equals("token")) {
                                tokenReceiver.resultResponse(value);
                            } else {
                                tokenReceiver.onError(value);
                            }
                            return;
                        }
                    }
                }, tokenReceiver);
    }

    public void getContact(final Result.ResultCallback<String> resultsCallback) {
        requestHelper.getResponse(context, Request.Method.GET, "get_contact", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("RESPONSE", String.valueOf(response));
                        try {
                            JsonParser parser = new JsonParser();
                            JsonObject obj = parser.parse(response.toString()).getAsJsonObject();
                            // Returns the message field of the body as the contact text.
                            String contact = obj.get("message").getAsString();
                            Log.e("RESPONSE", contact);
                            resultsCallback.resultResponse(contact);
                        } catch (ClassCastException e) {
                            resultsCallback.resultResponse(null);
                        }
                    }
                });
    }

    public void getClaimRequestByReference(String reference, final Result.ResultCallback<BooleanString> resultsCallback) {
        String url = "get_claim_request_by_reference" + reference;
        requestHelper.getResponse(context, Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("RESPONSE", String.valueOf(response));
                        try {
                            BooleanString request = new BooleanString();
                            JsonParser parser = new JsonParser();
                            JsonObject obj = parser.parse(response.toString()).getAsJsonObject();
                            // Reads success.bets as text and success.claim as a boolean into one
                            // BooleanString.
                            JsonObject successObj =  obj.getAsJsonObject("success");
                            request.string = successObj.get("bets").getAsString();
                            // getAsBoolean reads a JSON boolean directly and otherwise parses the
                            // text, so "TRUE" in any case gives true, while "1" or any other text
                            // gives false.
                            request.bool = successObj.get("claim").getAsBoolean();
                            resultsCallback.resultResponse(request);
                        } catch (ClassCastException e) {
                            resultsCallback.resultResponse(null);
                        }
                    }
                });
    }

    public void getLatestAnnouncement(final Result.ResultCallback<String> resultsCallback) {
        UserSingleton instance = UserSingleton.getInstance();
        // The announcement is fetched only while UserSingleton holds none. After one successful
        // read, every later call is answered from memory.
        if (instance.announcement == null) {
            requestHelper.getResponse(context, Request.Method.GET, "get_latest_announcement", null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("RESPONSE", String.valueOf(response));
                            try {
                                JsonParser parser = new JsonParser();
                                JsonObject obj = parser.parse(response.toString()).getAsJsonObject();
                                String announcement = obj.get("message").getAsString();
                                Log.e("RESPONSE", announcement);
                                UserSingleton instance = UserSingleton.getInstance();
                                // The announcement is cached only after a successful read; a
                                // failed parse leaves the field null, so the next call asks the
                                // server again.
                                instance.announcement = announcement;
                                resultsCallback.resultResponse(announcement);
                            } catch (ClassCastException e) {
                                resultsCallback.resultResponse(null);
                            }
                        }
                    });
        } else {
            // A cached value is delivered synchronously, before this method returns, whereas the
            // network path answers later.
            resultsCallback.resultResponse(instance.announcement);
        }
    }

    public void getCreditInfo(final Result.ResultCallback<String> resultsCallback) {
        requestHelper.getResponse(context, Request.Method.GET, "get_credit_info", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("RESPONSE", String.valueOf(response));
                        try {
                            JsonParser parser = new JsonParser();
                            JsonObject obj = parser.parse(response.toString()).getAsJsonObject();
                            // Returns the info field of the body as text.
                            String info = obj.get("info").getAsString();
                            Log.e("RESPONSE", info);
                            resultsCallback.resultResponse(info);
                        } catch (ClassCastException e) {
                            resultsCallback.resultResponse(null);
                        }
                    }
                });
    }

    public void getProductsList(String token, final Result.ResultsCallback<String> resultsCallback) {
        // The token travels in the query string, and the body must be a top-level JSON array,
        // which is why getArrayResponse is used instead of getResponse.
        String url = "get_products?token=" + token;
        requestHelper.getArrayResponse(context, Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("RESPONSE", String.valueOf(response));
                        try {
                            JsonParser parser = new JsonParser();
                            JsonArray obj = parser.parse(response.toString()).getAsJsonArray();
                            Log.e("RESPONSE", obj.toString());
                            if (!obj.isJsonNull()) {
                                // The array elements are read as strings and returned in server
                                // order as a fixed-size list.
                                String[] ids = gson.fromJson(obj, String[].class);
                                resultsCallback.resultResponse(Arrays.asList(ids));
                            }
                        } catch (ClassCastException e) {
                            resultsCallback.onError("Something went wrong");
                        }
                    }
                });
    }

    /**
     * Forwards a store purchase token and product id. Only a first key of message counts as
     * success; any other key's value goes to onError.
     */
    public void purchase(String token, String purchaseToken, String sku,  final Result.ResultCallback<String> resultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        Params.put("purchase_token", purchaseToken);
        Params.put("sku", sku);
        requestHelper.getResponseForPostRequests(context, "purchase_token", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            if (key.equals("message")) {
                                resultsCallback.resultResponse(value);
                            } else {
                                resultsCallback.onError(value);
                            }
                            return;
                        }
                    }
                }, resultsCallback);
    }

    public void updateClaimRequestByReference(String token, String appBetReference, final Result.ResultCallback<String> resultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        Params.put("app_bet_reference", appBetReference);
        requestHelper.getResponseForPostRequests(context, "update_claim_request_by_reference", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            // Only a first key of success counts; any other key's value goes to
                            // onError.
                            if (key.equals("success")) {
                                resultsCallback.resultResponse(value);
                            } else {
                                resultsCallback.onError(value);
                            }
                            return;
                        }
                    }
                }, resultsCallback);
    }

    public void isTokenValid(String token, final Result.ResultCallback<String> resultsCallback) {
        Map<String, String> Params = new HashMap<>();
        Params.put("token", token);
        requestHelper.getResponseForPostRequests(context, "check_token_validity", Params,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        for (Map.Entry<String, String> item : response.entrySet()) {
                            String key = item.getKey();
                            String value = item.getValue();
                            // Any first key other than error is taken as a valid token, and its
                            // value is passed on.
                            if (key.equals("error")) {
                                resultsCallback.onError(value);
                            } else {
                                resultsCallback.resultResponse(value);
                            }
                            return;
                        }
                    }
                }, resultsCallback);
    }

    /**
     * Builds one GameInfo from the info object, combining required text fields, two optional flags
     * and two optional lists.
     */
    public void getInfo(String gameId, String coinType, final Result.ResultCallback<GameInfo> getInfoCallback) {
        String url = "get_info?game_id=" + gameId;
        url += "&coin_type=" + coinType;
        requestHelper.getResponse(context, Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JsonParser parser = new JsonParser();
                            JsonObject infoJson = parser.parse(response.toString()).getAsJsonObject().get("info").getAsJsonObject();
                            Log.e("RESPONSE", infoJson.toString());
                            GameInfo gameInfo = new GameInfo();
                            // bet_limit is read as text, parsed as a double, and truncated toward
                            // zero by the int cast: "150.75" gives 150, and "-2.5" gives -2.
                            double limit = Double.parseDouble(infoJson.get("bet_limit").getAsString());
                            boolean cutoff = false;
                            // cutoff and disabled are optional and are true only for the exact
                            // lower-case text true; an absent field means false.
                            if (infoJson.has("cutoff")) {
                                cutoff = infoJson.get("cutoff").getAsString().equals("true");
                            }
                            boolean disabled = false;
                            if (infoJson.has("disabled")) {
                                disabled = infoJson.get("disabled").getAsString().equals("true");
                            }
                            gameInfo.setBetLimit((int) limit);
                            gameInfo.setCurrentDrawDate(infoJson.get("date").getAsString());
                            gameInfo.setCurrentDrawTime(infoJson.get("time").getAsString());
                            gameInfo.setCutoffTime(infoJson.get("cutofftime").getAsString());
                            gameInfo.setCutoffdisplay(infoJson.get("cutoffdisplay").getAsString());
                            gameInfo.setGameCode(infoJson.get("game_code").getAsString());
                            gameInfo.setCutoff(cutoff);
                            gameInfo.setDisabled(disabled);

                            // When soldout_number or multipliers is JSON null, the matching
                            // GameInfo setter is not called, so that field keeps whatever value
                            // GameInfo starts with.
                            if(!infoJson.get("soldout_number").isJsonNull()) {
                                List<String> soldoutNumbers = Arrays.asList(gson.fromJson(infoJson.get("soldout_number"), String[].class));
                                gameInfo.setSoldoutNumbers(soldoutNumbers);
                            }
                            if(!infoJson.get("multipliers").isJsonNull()) {
                                List<Multiplier> multipliers = Arrays.asList(gson.fromJson(infoJson.get("multipliers"), Multiplier[].class));
                                gameInfo.setMultipliers(multipliers);
                            }
                            getInfoCallback.resultResponse(gameInfo);
                        } catch (ClassCastException e) {
                            getInfoCallback.resultResponse(null);
                        }
                    }
                });
    }

    public void getGames(final Result.ResultsCallback<Game> gamesResultCallback) {
        UserSingleton instance = UserSingleton.getInstance();
        // Answers from UserSingleton.gamesList when it is already set. Otherwise it fetches the
        // games, attaches schedules and types, and caches the result.
        if (instance.gamesList == null) {
            requestHelper.getResponse(context, Request.Method.GET, "getgame", null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JsonArray gameJson = getJsonArray(response.toString(), "game");
                            List<Game> games = Arrays.asList(gson.fromJson(gameJson, Game[].class));
                            // Game objects are parsed from the array first. Then each game's
                            // schedules and type arrays are read from the matching JSON element i
                            // and attached to that game.
                            for (int i = 0; i < games.size(); i++) {
                                JsonObject gameObject = gameJson.get(i).getAsJsonObject();
                                // A cast failure, such as a null schedules value, abandons only
                                // the rest of that game. If schedules fail, type is not read
                                // either, and the loop moves on to the next game.
                                try {
                                    JsonArray schedulesJson = gameObject.getAsJsonArray("schedules");
                                    List<DrawSchedule> drawSchedules = Arrays.asList(gson.fromJson(schedulesJson, DrawSchedule[].class));
                                    games.get(i).setDrawSchedules(drawSchedules);

                                    JsonArray typesJson = gameObject.getAsJsonArray("type");
                                    List<GameType> gameTypes = Arrays.asList(gson.fromJson(typesJson, GameType[].class));
                                    games.get(i).setTypes(gameTypes);
                                } catch (ClassCastException e) {
                                }
                            }
                            // The list is cached before the callback fires, so any code that the
                            // callback triggers already sees it in UserSingleton.
                            UserSingleton instance = UserSingleton.getInstance();
                            instance.gamesList = games;
                            gamesResultCallback.resultResponse(games);
                        }
                    });
        } else {
            // The cached list is delivered synchronously, before getGames returns, and is the same
            // list object each time.
            gamesResultCallback.resultResponse(instance.gamesList);
        }
    }

    /**
     * Parses the whole text on every call and returns the array under key, or null when the key is
     * absent. A non-array value such as JSON null throws ClassCastException, which is why most
     * callers catch that type. Malformed text throws JsonSyntaxException instead.
     */
    private static JsonArray getJsonArray(String response, String key) {
        JsonParser parser = new JsonParser();
        JsonObject obj = parser.parse(response).getAsJsonObject();
        return obj.getAsJsonArray(key);
    }
}
