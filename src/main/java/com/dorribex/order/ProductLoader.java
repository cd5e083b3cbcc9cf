/*
 * Loads the catalogue of purchasable items once and answers lookups by identifier.
 * ensureInitialized first loads string resources and the RSA configuration, then the products.
 * That order matters because the products are decrypted with a key from that configuration, and
 * the built-in charge item takes its name from those resources. Product text comes from a server
 * copy cached in SharedPreferences when its game version matches, otherwise from a bundled asset.
 * It is decrypted chunk by chunk before JSON mapping.
 */
package com.dorribex.order;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.s1.common.codec.binary.Base64Decoder;
import com.s1.json.mapper.JsonMapper;
import com.s1.lib.config.SdkSettings;
import com.s1.lib.internal.AssetReader;
import com.s1.lib.internal.ResourceLoader;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.utils.AppInfoUtils;
import com.s1.lib.utils.LogUtil;
import com.s1.lib.utils.RsaUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductLoader {
	private static final String LOG_TAG = ProductLoader.class.getSimpleName();
	private ArrayList<Item> products;
	private ResourceLoader resources;
	/**
	 * Set only after all loading steps have run, so ensureInitialized does the work once per
	 * instance.
	 */
	private boolean initialized;

	private OrderService owner;

	/**
	 * Key-value pairs read from the RSA config asset; publicKey is the entry used to decrypt the
	 * products.
	 */
	private HashMap<String, String> rsaConfig = new HashMap<String, String>();

	public ProductLoader(OrderService owner) {
		this.owner = owner;
	}

	final synchronized void ensureInitialized() {
		if (!this.initialized) {
			resources = new ResourceLoader(SdkConfig.getInstance().getContext());
			resources.addResources("ixlavik/resouce", "string", new String[] { "values.xml" });
			resources.load();
            loadRsaConfig(SdkConfig.getInstance().getContext());
			loadProducts();
			initialized = true;
		}
	}
	
	public synchronized ArrayList<Item> getProducts() {
		// Returns the list field itself, which is null before initialisation, so callers see and
		// can change the loader's own items.
		return this.products;
	}
	private String readProducts(){
		String productsStr = null;
		String productsStrLocal = null;
        
        String serverGameVersion = null;
        SharedPreferences sp = null;
        
        sp = SdkConfig.getInstance().getContext().getSharedPreferences("ixlavik_p", Context.MODE_PRIVATE);
        serverGameVersion = sp.getString("p_game_version", null);
        String gameVersion = AppInfoUtils.getGameVersion(SdkConfig.getInstance().getContext());
        // The cached server list is used only when its stored version equals the running game
        // version. A null or different version falls back to the bundled file.
        if (null != gameVersion && gameVersion.equals(serverGameVersion)) {
            productsStr = sp.getString("p_server_products", null);
            LogUtil.d(LOG_TAG, "use products for server");
        }
        
		AssetReader assetAddaptor = AssetReader.getInstance(SdkConfig.getInstance().getContext());
		if (TextUtils.isEmpty(productsStr)) {
			LogUtil.d(LOG_TAG, "read products for local");
			productsStrLocal = assetAddaptor.readText("ixlavik/resouce/products.txt");
			if (TextUtils.isEmpty(productsStrLocal)) {
				if (SdkSettings.DEBUG) {
					Log.e(LOG_TAG, "no products found,system exit.");
				}
				// With neither source available, the process is asked to exit and null is
				// returned.
				SdkConfig.getInstance().exit(-1L);
				return null;
			}
            productsStr = productsStrLocal;
		} else {
			if (SdkSettings.DEBUG) {
				Log.e(LOG_TAG, "read products for server");
			}
		}

		try {
	        Base64Decoder base64 = new Base64Decoder();
			JSONArray jsonArray = new JSONArray(productsStr);
			String key = this.getConfigValue("publicKey");
			if (key == null) {
				key = "";
			}
			StringBuilder builder = new StringBuilder(2048);
			int len = jsonArray.length();
			byte[] decrypt = null;
			for (int i = 0; i < len; i++) {
                // Each array element is a Base64 chunk decrypted on its own. For example,
                // ["c1","c2"] yields decrypt(c1)+decrypt(c2), and only the joined text is
                // URL-decoded.
                decrypt = RsaUtils.decrypt(base64.decode(jsonArray.getString(i)), key);
				builder.append(new String(decrypt));
			}
			productsStr = URLDecoder.decode(builder.toString());
            if (SdkSettings.DEBUG) {
                Log.i("RSA", "products.txt=" + productsStr);
            }
		} catch (Exception e) {
			e.printStackTrace();
			// Any decoding or decryption error turns the whole result into "", which loadProducts
			// treats as no products.
			productsStr = "";
		}
		return productsStr;
	}
	private ArrayList<Item> loadProducts() {
		String productsStr = readProducts();
		if(!TextUtils.isEmpty(productsStr)){
			try {
				JsonMapper mapper = new JsonMapper();
				ItemsWrapper wrapper = mapper.fromJson(productsStr,ItemsWrapper.class);
				if (wrapper != null) {
					ArrayList<Item> allProducts = wrapper.result;
					if(allProducts != null) {
						this.products = allProducts;
						Iterator<Item> iterator = allProducts.iterator();
						while (iterator.hasNext()) {
							Item item = iterator.next();
							// Ownership flags from the loaded data are always cleared, so every
							// item starts unowned.
							if(item.isOwned){
								item.isOwned = false;
							}
						}
					}
				}
			} catch (Exception e) {
				LogUtil.e(LOG_TAG, "parse products.txt happened error.");
				e.printStackTrace();
			}
		}
		// Guarantees a non-null list even when reading or parsing failed, so the charge item can
		// always be added.
		if (this.products == null) {
			this.products = new ArrayList<Item>();
		}
		// Built-in prepaid charge item
		Product	chargeProduct = new Product();
		chargeProduct.id = "14095368104460";
		chargeProduct.name = this.getResourceString("payment_game_prepaid");
		chargeProduct.identifier = "com.talvetro.online.charge.product.1409536810446";
		chargeProduct.type = 3;
		Item chargeItem = new Item();
		chargeItem.allowPayList = true;
		chargeItem.product = chargeProduct;
		// contains relies on Item.equals to keep the charge item from being added twice.
		if(!this.products.contains(chargeItem)){
			this.products.add(chargeItem);
		}
		return this.products;
	}
	public final Item findItem(String productId) {
		Item item = null;
		ArrayList<Item> allProducts = this.products;
		if(allProducts != null){
			int size = allProducts.size();
			if(size != 0){
				for (int i = 0; i < size; i++) {
					item = allProducts.get(i);
					// Matches on product.identifier, not on product.id. Returns null when the list
					// is null, empty or has no match.
					if (item.product.identifier.equals(productId)) {
						return item;
					}
				}
				item = null;
			}	
		}
		return item;
	}

	/**
	 * Builds the same resource loader as the first step of ensureInitialized.
	 */
	private void initResources() {
		this.resources = new ResourceLoader(SdkConfig.getInstance().getContext());
		this.resources.addResources("ixlavik/resouce", "string", new String[] { "values.xml" });
		this.resources.load();
	}
	public final String getResourceString(String name) {
		// Needs resources loaded by ensureInitialized first; before that, resources is null.
		return this.resources.getString(name);
	}

	private String getConfigValue(String key) {
		String value = this.rsaConfig.get(key);
		// Missing keys give "" rather than null.
		return value == null ? "" : value;
	}

	/**
	 * @param aContext
	 * @return Load the Config from RSA_config.txt to the HashMap
	 */
	private HashMap<String, String> loadRsaConfig(Context aContext) {
		AssetReader assetAddaptor = AssetReader.getInstance(aContext);
		String RsaConfigStr = assetAddaptor.readText("ixlavik/RSA_config.txt");
		// An empty asset leaves the map empty; a JSON error keeps whatever pairs were copied
		// before it.
		if (!RsaConfigStr.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(RsaConfigStr);
				Iterator iterator = jsonObject.keys();
				while (iterator.hasNext()) {
					String key = iterator.next().toString();
					rsaConfig.put(key, jsonObject.getString(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rsaConfig;
	}
}
