/*
 * Bridges native store calls to a Provider class chosen at runtime. create asks the
 * KDNativeContext for that class; the constructor then builds a progress dialog, reads an optional
 * JSON config from manifest meta-data, and creates the provider by reflection with the inner
 * Context. Through that Context the provider reaches the activity, localized strings, the config,
 * the shared progress dialog and alert dialogs. It reports finished purchases through
 * onEndPurchase, which forwards to native code with the handle. Purchases and restores of the
 * "<package>.unlock" product are offered to the provider's unlock path first, and exceptions from
 * provider calls are printed, not thrown.
 */
package com.g5e;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.Window;

import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class KDNativeStore {
	
	/**
	 * An implementation needs a public constructor taking a KDNativeStore.Context, because the
	 * store creates it with getConstructor(Context.class).
	 */
	public interface Provider {
		enum PurchaseState {
			PURCHASED,
			CANCELED,
			REFUNDED;

			// Out-of-range indices map to CANCELED
			public static PurchaseState valueOf(int index) {
				// Index 0 gives PURCHASED and 2 gives REFUNDED; 3 or -1 fall outside the array.
				PurchaseState[] values = values();
				return index >= 0 && index < values.length ? values[index] : CANCELED;
			}
		}

		void beginPurchase(String productID);
		void endPurchase(Object transaction, boolean complete);
		void restorePurchases();
		/**
		 * Returning true means the provider took over, so beginPurchase or restorePurchases skips
		 * its normal provider call.
		 */
		boolean beginUnlockPurchase(String productID, boolean restore);
		void destroy();
	}
	
	public interface Context {
		Activity getActivity();
		String getString(String name);
		JSONObject getConfig();
		ProgressDialog getProgressDialog();
		AlertDialog getAlertDialog(String message);
		void onEndPurchase(Object transaction, String productID, Provider.PurchaseState state);
	}
	
	/**
	 * state is a PurchaseState ordinal: 0 purchased, 1 canceled, 2 refunded.
	 */
	static native boolean onEndPurchaseNative(int nativeHandle, Object transaction, String productID, int state);
	
	static final Hashtable<String, String> Strings;
	
	static {
		// Read once when the class loads, so a locale change while the app runs leaves the strings
		// unchanged. getLanguage yields a code such as "de" for both de-DE and de-AT.
		String language = Locale.getDefault().getLanguage();
		
		Strings = new Hashtable<String, String>();
		
		Strings.put("STORE_PURCHASE_UNABLE", "Unable to complete your purchase");
		Strings.put("STORE_PURCHASE_COMPLETE", "Your purchase is completed");
		Strings.put("STORE_PURCHASE_UNAVAILABLE", "Can't connect to Market. Your version of Market may be out of date.");
		Strings.put("STORE_PLEASE_WAIT", "Accessing Market...");
		Strings.put("LICENSE_DONT_ALLOW", "This application is not licensed. Please purchase it from Android Market.");
		
		// The LICENSE_ERROR_* entries exist only in English; no language branch below replaces
		// them.
		Strings.put("LICENSE_ERROR_UNKNOWN_ERROR", "Unknown error");
		Strings.put("LICENSE_ERROR_INVALID_PACKAGE_NAME", "Invalid package name");
		Strings.put("LICENSE_ERROR_NON_MATCHING_UID", "Non-matching UID");
		Strings.put("LICENSE_ERROR_NOT_MARKET_MANAGED", "Not market-managed");
		Strings.put("LICENSE_ERROR_CHECK_IN_PROGRESS", "Check in-progress");
		Strings.put("LICENSE_ERROR_INVALID_PUBLIC_KEY", "Invalid public key");
		Strings.put("LICENSE_ERROR_MISSING_PERMISSION", "Missing permission");
		
		// Each branch overwrites only some keys, and the rest keep the English text. "nl" and "pt"
		// set no LICENSE_DONT_ALLOW, so that message stays in English for those languages.
		if ("de".equals(language)) {
			Strings.put("STORE_PURCHASE_UNABLE", "Kauf konnte nicht abgeschlossen werden");
			Strings.put("STORE_PURCHASE_COMPLETE", "Der Kauf ist abgeschlossen");
			Strings.put("STORE_PURCHASE_UNAVAILABLE", "Verbindung nicht möglich. Deine Version von Market ist möglicherweise nicht mehr aktuell.");
			Strings.put("STORE_PLEASE_WAIT", "Zugriff auf Market...");
			Strings.put("LICENSE_DONT_ALLOW", "Diese Anwendung ist nicht lizenziert. Kaufen Sie bitte bei Android Market ein.");
		} else if ("es".equals(language)) {
			Strings.put("STORE_PURCHASE_UNABLE", "No se ha podido realizar tu compra");
			Strings.put("STORE_PURCHASE_COMPLETE", "Tu compra se ha realizado");
			Strings.put("STORE_PURCHASE_UNAVAILABLE", "No se puede conectar al Mercado. Tu versión del Mercado podría estar obsoleta.");
			Strings.put("STORE_PLEASE_WAIT", "Accediendo a Market...");
			Strings.put("LICENSE_DONT_ALLOW", "Esta aplicación es de pago. Por favor, cómprala en Android Market.");
		} else if ("fr".equals(language)) {
			Strings.put("STORE_PURCHASE_UNABLE", "Vous ne pouvez terminer votre achat");
			Strings.put("STORE_PURCHASE_COMPLETE", "Vous avez terminé votre achat");
			Strings.put("STORE_PURCHASE_UNAVAILABLE", "Connexion à Android Market impossible. Votre version d'Android Market n'est peut-être pas à jour.");
			Strings.put("STORE_PLEASE_WAIT", "Accès à Market ...");
			Strings.put("LICENSE_DONT_ALLOW", "Cette application n'est pas homologuée. Veuillez l'acheter sur l'Android Market.");
		} else if ("it".equals(language)) {
			Strings.put("STORE_PURCHASE_UNABLE", "Impossibile completare il tuo acquisto");
			Strings.put("STORE_PURCHASE_COMPLETE", "Il tuo acquisto è stato completato");
			Strings.put("STORE_PURCHASE_UNAVAILABLE", "Impossibile connettersi al Market. La tua versione del Market potrebbe non essere aggiornata.");
			Strings.put("STORE_PLEASE_WAIT", "Accesso a Market...");
			Strings.put("LICENSE_DONT_ALLOW", "Questa applicazione non ha una licenza. Si prega di acquistarla sull'Android Market.");
		} else if ("nl".equals(language)) {
			Strings.put("STORE_PURCHASE_UNABLE", "Je aankoop kan niet voltooid worden");
			Strings.put("STORE_PURCHASE_COMPLETE", "Je aankoop is compleet");
			Strings.put("STORE_PURCHASE_UNAVAILABLE", "Kan geen verbinding maken met Market. Je versie van Market is mogelijk verouderd.");
			Strings.put("STORE_PLEASE_WAIT", "Naar Market...");
		} else if ("pt".equals(language)) {
			Strings.put("STORE_PURCHASE_UNABLE", "Não foi possível concluir a sua compra");
			Strings.put("STORE_PURCHASE_COMPLETE", "A sua compra está concluída");
			Strings.put("STORE_PURCHASE_UNAVAILABLE", "Não é possível aceder ao Market. A sua versão do Market poderá estar desactualizada.");
			Strings.put("STORE_PLEASE_WAIT", "A aceder ao Market...");
		} else if ("ru".equals(language)) {
			Strings.put("STORE_PURCHASE_UNABLE", "Невозможно совершить покупку");
			Strings.put("STORE_PURCHASE_COMPLETE", "Покупка прошла успешно");
			Strings.put("STORE_PURCHASE_UNAVAILABLE", "Невозможно установить соединение с Маркетом. Возможно, ваша версия Маркета устарела.");
			Strings.put("STORE_PLEASE_WAIT", "Соединение с Маркетом...");
			Strings.put("LICENSE_DONT_ALLOW", "Приложение не лицензировано. Пожалуйста, приобретите его на Android Market.");
		}
	}
	
	protected Activity m_Activity;
	protected int m_NativeHandle;

	protected Provider m_Provider;
	/**
	 * Stays null when the meta-data is missing or is not valid JSON.
	 */
	protected JSONObject m_Config;
	protected ProgressDialog m_ProgressDialog;
	
	/**
	 * Field initializers run before the constructor body, so this object exists when the provider
	 * is created. Its methods read the outer fields on each call, so they return current values.
	 */
	protected Context m_ProviderContext = new Context() {
		@Override
		public Activity getActivity() {
			return m_Activity;
		}
		
		@Override
		public String getString(String name) {
			// Hashtable.get returns null for an unknown name.
			return Strings.get(name);
		}
		
		@Override
		public JSONObject getConfig() {
			return m_Config;
		}
		
		@Override
		public ProgressDialog getProgressDialog() {
			return m_ProgressDialog;
		}
		
		@Override
		public AlertDialog getAlertDialog(String message) {
		    // Builds a new dialog on each call and does not show it; the caller must call show().
		    // The OK button only dismisses it.
		    AlertDialog alertDialog = new AlertDialog.Builder(m_Activity).create();
		    alertDialog.setMessage(message);
		    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
		    	@Override
		    	public void onClick(DialogInterface dialog, int which) {
		    		dialog.dismiss();
		    	}
		    });
		    return alertDialog;
		}
		
		public void onEndPurchase(Object transaction, String productID, Provider.PurchaseState state) {
			// After destroy the handle is 0, so a late callback passes 0 to native code.
			onEndPurchaseNative(m_NativeHandle, transaction, productID, state.ordinal());
		}
	};
	
	protected KDNativeStore(Activity activity, int nativeHandle, Class<Provider> providerClass) throws Exception {
		m_Activity = activity;
		m_NativeHandle = nativeHandle;
		
		// The dialog and config are set up before the provider is created, so a provider
		// constructor that asks for them through the Context finds them ready.
		m_ProgressDialog = new ProgressDialog(m_Activity);
		m_ProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_ProgressDialog.setMessage(m_ProviderContext.getString("STORE_PLEASE_WAIT"));
		
		System.out.println("[KDStoreImpl] creating provider: " + providerClass);
		
		// The meta-data key is the package name plus ".STORE_CONFIG"; for package com.example.game
		// that is com.example.game.STORE_CONFIG.
		String config = KDUtils.getMetaDataString(m_Activity, m_Activity.getPackageName() + ".STORE_CONFIG");
		if (config != null) {
			try {
				m_Config = new JSONObject(config);
				System.out.println("[KDStoreImpl] found config: " + m_Config);
			} catch (JSONException e) {
			}
		}
		
		// Reflection failures, and exceptions thrown by the provider constructor, propagate out of
		// this constructor.
		m_Provider = providerClass.getConstructor(Context.class).newInstance(m_ProviderContext);
	}

	/**
	 * Returns null if the class lookup or construction throws anything; the cast to
	 * Class<Provider> is unchecked.
	 */
	public static KDNativeStore create(KDNativeContext context, int nativeHandle, String identifier) {
		KDNativeStore proxy = null;
		
		try {
			Class<Provider> providerClass = (Class<Provider>) context.kdGetStoreClass("KDStore", identifier);
			proxy = new KDNativeStore(context.m_Activity, nativeHandle, providerClass);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return proxy;
	}
	
	public void destroy() {
		try {
			// Provider errors are only printed. The reference and handle are then cleared and the
			// dialog dismissed in every case.
			m_Provider.destroy();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		m_Provider = null;
		m_NativeHandle = 0;
		
		m_ProgressDialog.dismiss();
	}
	
	public void beginPurchase(String productID) {
		System.out.println("[KDStoreImpl] BeginPurchase: " + productID);
		
		// Only the "<package>.unlock" product can be claimed here; any other ID goes straight to
		// the provider.
		if (beginUnlockPurchase(productID, false))
			return;
		
		try {
			m_Provider.beginPurchase(productID);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public void endPurchase(Object data, boolean complete) {
		try {
			// Passes the transaction object and completion flag unchanged to the provider.
			m_Provider.endPurchase(data, complete);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public void restorePurchases() {
		// Restore first offers the unlock product with restore set to true. Only if the provider
		// declines, or throws, does the general restore run.
		if (beginUnlockPurchase(m_Activity.getPackageName() + ".unlock", true))
			return;
		
		try {
			m_Provider.restorePurchases();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	// The "<package>.unlock" product is handed to the provider's unlock flow
	private boolean beginUnlockPurchase(String productID, boolean complete) {
		// For package com.example.game only "com.example.game.unlock" matches; any other ID
		// returns false without touching the provider. An exception counts as declined, so the
		// caller falls back to its normal path.
		if (productID.equals(m_Activity.getPackageName() + ".unlock")) {
			try {
				return m_Provider.beginUnlockPurchase(productID, complete);
			} catch (Throwable t) {
				t.printStackTrace();
				return false;
			}
		}
		
		return false;
	}
}
