/*
 * Serves as the payment frame. It finds products in the OrderService catalogue, reads each
 * product's payConfig for its payment methods, and picks among them by method id, by type and by
 * the state of each method's plug-in. Plug-ins come from a static registry of game-registered
 * ones, which is looked up first, or else from PluginManager. It also answers the ownership, SMS
 * and givens queries of the purchase tasks, and reads a few switches from IxlavikCache's config.
 * getInstance returns null until a frame has been constructed.
 */
package com.ixlavik.android.frame;

import android.content.Context;

import com.dorribex.order.Item;
import com.dorribex.order.OrderService;
import com.ixlavik.android.Ixlavik;
import com.ixlavik.android.mm.InitMMHelper;
import com.ixlavik.lib.internal.IxlavikCache;
import com.ixlavik.lib.plugin.PluginManager;
import com.ixlavik.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.ixlavik.lib.plugin.interfaces.PaymentFrameAbstract;
import com.ixlavik.lib.plugin.interfaces.PaymentFrameworkInterface;
import com.ixlavik.lib.plugin.interfaces.Plugin;
import com.ixlavik.lib.plugin.interfaces.StandardInterface;
import com.ixlavik.lib.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "payment" frame (also the "standard" plug-in): it knows the products and, for each, the
 * payment methods in its payConfig (a name such as "mm" -> that way's params, with pluginName,
 * method_id and method_type), and picks the first one whose plug-in is enabled and does not
 * filter itself out.
 */
public class PaymentPlugin extends PaymentFrameAbstract implements PaymentFrameworkInterface, StandardInterface {
    /**
     * Every constructor call sets this, so the most recent instance is the one that getInstance
     * returns.
     */
    private static PaymentPlugin instance;
    /**
     * Static and keyed by class name, so registered plug-ins outlive a new frame instance, and
     * registering a class a second time replaces the first.
     */
    private static final Map<String, AbstractPaymentPlugin> registered = new HashMap<String, AbstractPaymentPlugin>();

    public PaymentPlugin() {
        instance = this;
    }

    public static PaymentPlugin getInstance() {
        return instance;
    }

    /** The application's start: the MM shell helper is installed for SMS builds. */
    public static void onApplicationCreate(Context context) {
        InitMMHelper.mmhelper319(context);
    }

    @Override
    protected void onInitialize(Context context) {
    }

    public Item findItemByIdentifier(String identifier) {
        return OrderService.products().findItem(identifier);
    }

    /** The built-in product of online charges. */
    public Item findChargeItem() {
        // Returns the first product of the online-charge type in catalogue order, or null when
        // there is none.
        for (Item item : OrderService.products().getProducts()) {
            if (item.product.type == Ixlavik.Product.TYPE_ONLINE_CHARGE) {
                return item;
            }
        }
        return null;
    }

    public static int methodId(Map<String, Object> method) {
        // Parsing through Float accepts ids stored as numbers or as text, decimals such as 3.0
        // included, and truncates them: "3.7" gives 3. A missing key gives "null", which throws
        // NumberFormatException.
        return (int) Float.parseFloat(String.valueOf(method.get("method_id")));
    }

    public static int methodType(Map<String, Object> method) {
        // Parsed the same way as methodId, so a missing method_type also throws.
        return (int) Float.parseFloat(String.valueOf(method.get("method_type")));
    }

    /** The payment method for the product (any product when identifier is null); 0 or -1 mean any. */
    public Map<String, Object> findMethod(String identifier, int methodId, int methodType) {
        // Scans products in catalogue order and returns the first method pickMethod allows; with a
        // null identifier every product takes part.
        for (Item item : OrderService.products().getProducts()) {
            Map<String, Object> method = identifier == null || identifier.equals(item.product.identifier)
                    ? pickMethod(item, methodId, methodType) : null;
            if (method != null) {
                return method;
            }
        }
        return null;
    }

    public Map<String, Object> pickMethod(Item item, int methodId, int methodType) {
        List<Map<String, Object>> picked = pickMethods(item, methodId, methodType, 1);
        // Asking for at most one keeps the first match in payConfig order.
        return picked.isEmpty() ? null : picked.get(0);
    }

    /** Up to max of the product's payment methods whose plug-in is enabled and does not filter itself out. */
    public List<Map<String, Object>> pickMethods(Item item, int methodId, int methodType, int max) {
        List<Map<String, Object>> picked = new ArrayList<Map<String, Object>>();
        // methods returns copies in payConfig's iteration order, so later changes to a picked map
        // do not reach the item's payConfig.
        for (Map.Entry<String, HashMap<String, Object>> entry : methods(item).entrySet()) {
            HashMap<String, Object> method = entry.getValue();
            // Gives the plug-in its name plus its own entry under the payConfig key, for example
            // {pluginName: p, name: {its params}}.
            HashMap<String, Object> filter = new HashMap<String, Object>();
            filter.put("pluginName", method.get("pluginName"));
            filter.put(entry.getKey(), method);
            AbstractPaymentPlugin plugin = plugin((String) method.get("pluginName"));
            // A negative methodId or a methodType of 0 matches anything, so pickMethods(item, -1,
            // 0, 1) keeps the first entry whose plug-in is enabled and not filtering. Once picked
            // reaches max, the loop still runs but adds nothing.
            if (picked.size() < max && (methodId < 0 || methodId(method) == methodId) && (methodType == 0 || methodType(method) == methodType)
                    && plugin != null && plugin.isEnabled() && !plugin.shouldFilter(filter)) {
                picked.add(method);
            }
        }
        return picked;
    }

    /** The product's payment methods: the payConfig entries that hold a plug-in's params. */
    private static Map<String, HashMap<String, Object>> methods(Item item) {
        Map<String, HashMap<String, Object>> methods = new LinkedHashMap<String, HashMap<String, Object>>();
        // A null payConfig gives no methods. Entries whose values are not maps, such as the
        // "givens" list, are skipped.
        for (Map.Entry<String, Object> entry : item.payConfig == null ? new HashMap<String, Object>().entrySet()
                : ((Map<String, Object>) item.payConfig).entrySet()) {
            if (entry.getValue() instanceof Map) {
                // Each method map is copied at its top level, so callers may add keys without
                // touching payConfig.
                methods.put(entry.getKey(), new HashMap<String, Object>((Map<String, Object>) entry.getValue()));
            }
        }
        return methods;
    }

    /** The payment plug-in of that name: one that the game registered, else one of the plug-in list. */
    public AbstractPaymentPlugin plugin(String name) {
        // A registered plug-in shadows a PluginManager plug-in of the same name. A found plug-in
        // that is not an AbstractPaymentPlugin gives null.
        Plugin plugin = registered.containsKey(name) ? registered.get(name) : PluginManager.getInstance(null).getPlugin(name);
        return plugin instanceof AbstractPaymentPlugin ? (AbstractPaymentPlugin) plugin : null;
    }

    public static void register(AbstractPaymentPlugin plugin) {
        // The key is the class's full name, which a payConfig entry's pluginName must hold for
        // pickMethods to find the plug-in.
        registered.put(plugin.getClass().getName(), plugin);
    }

    /** The params of the payment method with that id, as the first product that has it holds them. */
    @Override
    public Map<String, Object> getPayConfig(int methodId) {
        // Returns the copy made by methods. An id that no product has gives an empty map, never
        // null.
        for (Item item : OrderService.products().getProducts()) {
            for (HashMap<String, Object> method : methods(item).values()) {
                if (methodId(method) == methodId) {
                    return method;
                }
            }
        }
        return new HashMap<String, Object>();
    }

    public void setOwned(Item item, boolean owned) {
        // Consumable and online-charge products never stay owned: true sets isOwned only for other
        // types, and false always clears it.
        item.isOwned = owned && item.product.type != Ixlavik.Product.TYPE_LEISURE_CONSUMABLE
                && item.product.type != Ixlavik.Product.TYPE_ONLINE_CHARGE;
    }

    @Override
    public boolean isProductPurchased(String identifier) {
        Item item = findItemByIdentifier(identifier);
        return item != null && item.isOwned;
    }

    @Override
    public boolean hasPaymentMethod(String identifier) {
        // Any method id and any type, so a product counts as payable when at least one of its
        // methods qualifies.
        return findMethod(identifier, -1, 0) != null;
    }

    /** Whether the method that a purchase of the product would use is an SMS one. */
    @Override
    public boolean isSmsUser(String identifier) {
        Map<String, Object> method = findMethod(identifier, -1, 0);
        // Compares the type of the first qualifying method with METHOD_TYPE_SMS_PAY; a product
        // with no method is not an SMS one.
        return method != null && methodType(method) == Ixlavik.PurchaseCallback2.PurchaseResult.METHOD_TYPE_SMS_PAY;
    }

    @Override
    public void isOwnProudct(String playerId, String identifier, OwnProductCallback callback) {
        // Answers at once from the local owned flag, calling the callback on the caller's thread
        // with the identifier either way.
        if (isProductPurchased(identifier)) {
            callback.onSuccess(identifier);
        } else {
            callback.onFail(identifier);
        }
    }

    /** The givens of the product: its payConfig's "givens", as a JSON array. */
    @Override
    public String getGivensForProduct(String identifier) {
        Item item = findItemByIdentifier(identifier);
        // An unknown product, or one without payConfig, gives null, which becomes "[]". A givens
        // value that is not a Collection throws ClassCastException.
        Object givens = item == null || item.payConfig == null ? null : ((Map<String, Object>) item.payConfig).get("givens");
        return givens == null ? "[]" : new JSONArray((Collection<?>) givens).toString();
    }

    /** The givens of every product that has some, as a JSON object by identifier. */
    public String getGivensList() {
        JSONObject givens = new JSONObject();
        for (Item item : OrderService.products().getProducts()) {
            try {
                String list = getGivensForProduct(item.product.identifier);
                // Products with empty givens are left out, so the object holds only identifiers
                // that have at least one given. A JSON error for one product is logged and the
                // rest are still added.
                if (!"[]".equals(list)) {
                    givens.put(item.product.identifier, new JSONArray(list));
                }
            } catch (JSONException e) {
                LogUtil.ew("PaymentPlugin", e);
            }
        }
        return givens.toString();
    }

    @Override
    public boolean isNeedCTPayConfirm() {
        // True only when the "pay" config is "ct" in any case; a missing value gives false.
        return "ct".equalsIgnoreCase(IxlavikCache.get().getConfig("pay"));
    }

    @Override
    public boolean isSoundEnabled() {
        // Sound stays on unless the config is exactly "false"; a missing value or any other text,
        // "FALSE" included, leaves it on.
        return !"false".equals(IxlavikCache.get().getConfig("sound_enabled"));
    }

    @Override
    public boolean isOperaterVersion() {
        // Only the exact text "true" marks a carrier version; a missing value gives false.
        return "true".equals(IxlavikCache.get().getConfig("is_carrier_version"));
    }
}
