package stub.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The game server's trade: can_be_paid, create_order, order_status and the cash desk page with its
 * Alipay and WeChat links. Orders live in memory and stay unpaid: only a test's own call to
 * markPaid pays one, in place of the payment service's notice to the server. Each call needs the
 * user's open id (user_id) and current login token, else error 10001 (LoginRoutes.TOKEN_INVALID).
 */
public class PayRoutes {
    public static final int PARAM_ERROR = 4;
    public static final int NO_ORDER = 40400;

    /** One order. */
    public static class Order {
        public String orderNo;
        public String openId;
        public String productName;
        public int amount;
        public volatile boolean paid;
    }

    public static final Map<String, Order> orders = new ConcurrentHashMap<>();
    private static final AtomicLong nextNo = new AtomicLong(1);

    static void register(GameServer server) {
        server.route("/game_sdk/light_game/trade/can_be_paid", request -> {
            if (user(request) == null) {
                return GameServer.Response.error(LoginRoutes.TOKEN_INVALID, "用户未登录");
            }
            return GameServer.Response.ok(new JSONObject().put("can_be_paid", true));
        });
        server.route("/game_sdk/light_game/trade/create_order", request -> {
            LoginRoutes.Account user = user(request);
            if (user == null) {
                return GameServer.Response.error(LoginRoutes.TOKEN_INVALID, "用户未登录");
            }
            Order order = new Order();
            try {
                order.amount = Integer.parseInt(request.param("total_amount"));
            } catch (NumberFormatException e) {
                order.amount = 0;
            }
            if (order.amount <= 0) {
                return GameServer.Response.error(PARAM_ERROR, "total_amount 须为正整数（分）");
            }
            order.orderNo = String.valueOf(nextNo.getAndIncrement());
            order.openId = user.openId;
            order.productName = request.param("product_name");
            orders.put(order.orderNo, order);
            return GameServer.Response.ok(new JSONObject().put("order_no", order.orderNo)
                    .put("cash_desk_h5_url", server.baseUrl() + "/game_sdk/light_game/trade/cash_desk?order_no=" + order.orderNo));
        });
        server.route("/game_sdk/light_game/trade/order_status", request -> {
            LoginRoutes.Account user = user(request);
            if (user == null) {
                return GameServer.Response.error(LoginRoutes.TOKEN_INVALID, "用户未登录");
            }
            Order order = orders.get(String.valueOf(request.param("order_no")));
            if (order == null || !order.openId.equals(user.openId)) {
                return GameServer.Response.error(NO_ORDER, "订单不存在");
            }
            return GameServer.Response.ok(new JSONObject().put("trade_status", order.paid ? "PAID" : "UNPAID"));
        });
        server.route("/game_sdk/light_game/trade/cash_desk", request -> {
            Order order = orders.get(String.valueOf(request.param("order_no")));
            if (order == null) {
                return GameServer.Response.status(404, "no order");
            }
            String page = "<html><head><meta charset=\"utf-8\"></head><body>"
                    + "<p>" + order.productName + " ¥" + order.amount / 100 + "." + String.format("%02d", order.amount % 100) + "</p>"
                    + "<a href=\"alipays://platformapi/startapp?order_no=" + order.orderNo + "\">支付宝支付</a>"
                    + "<a href=\"weixin://wap/pay?order_no=" + order.orderNo + "\">微信支付</a></body></html>";
            return GameServer.Response.bytes(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });
    }

    /** Pays the order, as the payment service's notice would. */
    public static void markPaid(String orderNo) {
        orders.get(orderNo).paid = true;
    }

    /** The user whose open id and current token the request carries. */
    private static LoginRoutes.Account user(GameServer.Request request) {
        return LoginRoutes.loggedIn(request.param("token"), request.param("user_id"));
    }
}
