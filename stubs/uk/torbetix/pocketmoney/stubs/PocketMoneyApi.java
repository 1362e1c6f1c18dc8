package uk.torbetix.pocketmoney.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in, not the real service: an in-memory replacement for the mobile-money payment API and
 * the Nyadiedo API that the app posts to, written from the app's own requests. It listens on
 * 127.0.0.1 on a free port and answers a POST of a JSON body on any path, dispatching on its
 * "action". Texts (SMS) that the service would send are kept per phone, for a test to read.
 */
public final class PocketMoneyApi {

    /** A mobile-money transaction between its first post and its confirmation. */
    private static final class Transfer {
        String msisdn, receiver;
        long amount, charge;
        boolean paidOut;
    }

    /** A Nyadiedo savings account, opened by a completed subscription. */
    private static final class Account {
        String pin;
        long balance;
        final List<String> statement = new ArrayList<>();
    }

    /** A Nyadiedo withdrawal waiting for its confirmation. */
    private static final class Withdrawal {
        String accountKey, phone;
        long amount;
    }

    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final List<JSONObject> requests = new ArrayList<>();
    private final Map<String, List<String>> texts = new HashMap<>();
    private final Map<String, Transfer> pending = new HashMap<>();
    private final Map<String, Transfer> transfersByCode = new HashMap<>();
    private final Map<String, String> verificationCodes = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Withdrawal> withdrawals = new HashMap<>();
    private int nextRequestId = 1;

    public PocketMoneyApi() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to set as a screen's url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/Api";
    }

    public void stop() {
        server.stop(0);
    }

    /** Every JSON body received, in order. */
    public synchronized List<JSONObject> requests() {
        return new ArrayList<>(requests);
    }

    /** The texts sent to a phone (256 and nine digits), oldest first. */
    public synchronized List<String> textsTo(String phone) {
        List<String> sent = texts.get(phone);
        return sent == null ? new ArrayList<String>() : new ArrayList<>(sent);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int httpStatus = 200;
        JSONObject answer;
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            answer = answer(body);
            if (answer == null) {
                httpStatus = 400;
                answer = new JSONObject().put("message", "unknown action");
            }
        } catch (JSONException e) {
            httpStatus = 400;
            answer = new JSONObject();
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The answer to one request, or null for an unknown action. */
    private synchronized JSONObject answer(JSONObject body) throws JSONException {
        requests.add(body);
        String action = body.optString("action");
        switch (action) {
            case "airtime_transfer":
            case "money_transfer":
                return startTransfer(action, body, body.optString("receiver_phone"));
            case "money_withdraw":
                return startTransfer(action, body, body.optString("customer_phone"));
            case "airtime_transfer_confirmed":
            case "money_withdraw_confirmed":
            case "money_transfer_confirmed":
                return new JSONObject().put("mobile_money_transfer_confirmation_response",
                        confirmTransfer(action.substring(0, action.length() - "_confirmed".length()), body));
            case "receive_funds":
                return receiveFunds(body);
            case "nyadiedo_subscription":
                return subscribe(body);
            case "nyadiedo_complete_subscription":
                return completeSubscription(body);
            case "nyadiedo_deposit":
                return deposit(body);
            case "nyadiedo_withdraw":
                return startWithdrawal(body);
            case "nyadiedo_withdraw_confirmed":
                return confirmWithdrawal(body);
            case "nyadiedo_balance_check":
            case "nyadiedo_mini_statement":
                return enquiry(action, body);
            default:
                return null;
        }
    }

    private JSONObject startTransfer(String action, JSONObject body, String receiver) throws JSONException {
        String msisdn = body.optString("msisdn");
        String why = checkPhone(msisdn, checkPhone(receiver, checkAmount(body.optString("amount"))));
        if (why != null) {
            return reply("FAILED", "400", why);
        }
        Transfer t = new Transfer();
        t.msisdn = msisdn;
        t.receiver = receiver;
        t.amount = Long.parseLong(body.optString("amount"));
        t.charge = Math.round(t.amount / 100.0);
        pending.put(action + " " + msisdn, t);
        return reply("OK", "201", "Confirm " + action.replace('_', ' ') + " of " + t.amount + " to " + receiver)
                .put("confirmation", charges(t));
    }

    private JSONObject confirmTransfer(String action, JSONObject body) throws JSONException {
        Transfer t = pending.remove(action + " " + body.optString("msisdn"));
        if (t == null) {
            return confirmation("FAILED", "404", "No pending " + action.replace('_', ' ') + " for this number");
        }
        if (action.equals("money_transfer")) {
            String secretCode;
            do {
                secretCode = String.format("%06d", random.nextInt(1000000));
            } while (transfersByCode.containsKey(secretCode));
            transfersByCode.put(secretCode, t);
            text(t.receiver, "You have received " + t.amount + " from " + t.msisdn + ". Secret code: " + secretCode);
        }
        return confirmation("OK", "200", action.replace('_', ' ') + " of " + t.amount + " to " + t.receiver + " completed");
    }

    private JSONObject receiveFunds(JSONObject body) throws JSONException {
        Transfer t = transfersByCode.get(body.optString("secret_code"));
        if (t == null || t.paidOut || !lastNine(t.receiver).equals(lastNine(body.optString("receiver_phone")))) {
            return reply("FAILED", "404", "No funds for this number and secret code");
        }
        t.paidOut = true;
        return reply("OK", "203", "You have received " + t.amount + " from " + t.msisdn)
                .put("confirmation", charges(t));
    }

    /** The "confirmation" object of a transfer: its charge, the total with it, and the receiver. */
    private static JSONObject charges(Transfer t) throws JSONException {
        return new JSONObject()
                .put("charge", String.valueOf(t.charge))
                .put("total_mm", String.valueOf(t.amount + t.charge))
                .put("receiver", t.receiver);
    }

    private JSONObject subscribe(JSONObject body) throws JSONException {
        String phone = body.optString("phone");
        String why = checkPhone(phone, null);
        if (why != null) {
            return reply("FAILED", "400", why);
        }
        String code = String.format("%04d", random.nextInt(10000));
        verificationCodes.put(phone + " " + accountKey(body), code);
        text(phone, "Your Nyadiedo verification code is " + code);
        return reply("OK", "201", "A verification code has been sent to " + phone);
    }

    private JSONObject completeSubscription(JSONObject body) throws JSONException {
        String key = body.optString("phone") + " " + accountKey(body);
        String code = verificationCodes.get(key);
        if (code == null || !code.equals(body.optString("verification_code"))) {
            return reply("FAILED", "401", "Wrong verification code");
        }
        verificationCodes.remove(key);
        Account account = new Account();
        account.pin = body.optString("pin");
        accounts.put(accountKey(body), account);
        return reply("OK", "201", "Account " + body.optString("account") + " is open");
    }

    private JSONObject deposit(JSONObject body) throws JSONException {
        String why = checkPhone(body.optString("phone"), checkAmount(body.optString("amount")));
        if (why != null) {
            return reply("FAILED", "400", why);
        }
        Account account = accounts.get(accountKey(body));
        if (account == null) {
            return reply("FAILED", "404", "No open account " + body.optString("account"));
        }
        long amount = Long.parseLong(body.optString("amount"));
        account.balance += amount;
        account.statement.add("Deposit " + amount + " " + body.optString("item"));
        return reply("OK", "201", "Deposited " + amount + ". Balance: " + account.balance);
    }

    private JSONObject startWithdrawal(JSONObject body) throws JSONException {
        String phone = body.optString("phone");
        String why = checkPhone(phone, checkAmount(body.optString("amount")));
        if (why != null) {
            return reply("FAILED", "400", why);
        }
        Account account = accounts.get(accountKey(body));
        if (account == null || !account.pin.equals(body.optString("pin"))) {
            return reply("FAILED", "401", "Wrong account or PIN");
        }
        long amount = Long.parseLong(body.optString("amount"));
        if (amount > account.balance) {
            return reply("FAILED", "402", "Not enough money. Balance: " + account.balance);
        }
        Withdrawal w = new Withdrawal();
        w.accountKey = accountKey(body);
        w.phone = phone;
        w.amount = amount;
        String requestId = String.valueOf(nextRequestId++);
        withdrawals.put(requestId, w);
        return reply("OK", "201", "Confirm the withdrawal of " + amount)
                .put("confirmation", new JSONObject()
                        .put("amount", String.valueOf(amount))
                        .put("phone", phone)
                        .put("request_id", requestId));
    }

    private JSONObject confirmWithdrawal(JSONObject body) throws JSONException {
        Withdrawal w = withdrawals.remove(body.optString("request_id"));
        if (w == null) {
            return reply("FAILED", "404", "No such withdrawal request");
        }
        Account account = accounts.get(w.accountKey);
        if (w.amount > account.balance) {
            return reply("FAILED", "402", "Not enough money. Balance: " + account.balance);
        }
        account.balance -= w.amount;
        account.statement.add("Withdraw " + w.amount + " to " + w.phone);
        return reply("OK", "200", "Withdrew " + w.amount + ". Balance: " + account.balance);
    }

    private JSONObject enquiry(String action, JSONObject body) throws JSONException {
        Account account = accounts.get(accountKey(body));
        if (account == null || !account.pin.equals(body.optString("pin"))) {
            return reply("FAILED", "401", "Wrong account or PIN");
        }
        if (action.equals("nyadiedo_balance_check")) {
            return reply("OK", "201", "Balance: " + account.balance);
        }
        List<String> lines = account.statement;
        return reply("OK", "201", String.join("\n", lines.subList(Math.max(0, lines.size() - 5), lines.size())));
    }

    /** An account is known by its merchant code and number. */
    private static String accountKey(JSONObject body) {
        return body.optString("merchant_code") + "/" + body.optString("account");
    }

    /** The reason a phone is refused, else {@code why}: a phone is 256 and nine more digits. */
    private static String checkPhone(String phone, String why) {
        return phone.matches("256[0-9]{9}") ? why : "Phone number " + phone + " must be 12 digits starting 256";
    }

    /** The reason an amount is refused, or null: an amount is a positive whole number. */
    private static String checkAmount(String amount) {
        return amount.matches("0*[1-9][0-9]{0,14}") ? null : "Amount " + amount + " must be a positive whole number";
    }

    private static String lastNine(String phone) {
        return phone.length() < 9 ? phone : phone.substring(phone.length() - 9);
    }

    private void text(String phone, String message) {
        texts.computeIfAbsent(phone, p -> new ArrayList<>()).add(message);
    }

    private static JSONObject reply(String status, String code, String message) throws JSONException {
        return new JSONObject().put("status", status).put("status_code", code).put("message", message);
    }

    private static JSONObject confirmation(String status, String code, String message) throws JSONException {
        return new JSONObject().put("status", status).put("code", code).put("message", message);
    }
}
