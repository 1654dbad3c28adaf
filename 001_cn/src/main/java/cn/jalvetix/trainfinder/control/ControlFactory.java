/*
 * Turns a numeric screen id into a newly built presenter. getControl maps each supported id to a
 * fully qualified class name, and instantiate loads that class by reflection and calls its
 * one-argument ControlHost constructor. Nothing is cached, so two calls with the same id return
 * two distinct presenters. An id outside the table returns null, and so does a class that fails to
 * load, construct or cast, so callers must check the result. The constructor keeps the application
 * context in a static field and opens a private preferences file with it.
 */
package cn.jalvetix.trainfinder.control;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jalvetix.trainfinder.ui.core.ControlHost;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Constructor;

public class ControlFactory {
	/**
	 * Static, so all instances share it and each new factory overwrites it. It stores the
	 * application context rather than the caller's context, so no Activity stays reachable through
	 * this field.
	 */
	private static Context context;

	private static DexClassLoader classLoader = null;
	private SharedPreferences prefs;
	/**
	 * Same as calling the constructor: each call builds a new factory and refreshes the shared
	 * static context.
	 */
	public static ControlFactory create(Context context){
		return new ControlFactory(context);
	}

	public ControlFactory(Context context) {
		this.context = context.getApplicationContext();
		// MODE_PRIVATE keeps this preferences file readable only by this app.
		prefs = this.context.getSharedPreferences("sp_current_jar_name", Context.MODE_PRIVATE);
	}
	
	/**
	 * Each id appears in exactly one branch, so the order of the branches does not change the
	 * result. The ids are not contiguous: for example, 10 to 15 and 26 to 31 have no branch, and
	 * any unmatched id falls through with control still null. Example: getControl(49, host)
	 * reaches the PaySPDBankControl branch and returns a new instance built with host, or null if
	 * that class cannot be loaded.
	 */
	public BasePresenter getControl(int controlID, ControlHost controlHost) {
		BasePresenter control = null;
		if (1 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.LoginControl");
		} else if (2 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.SearchMainControl");
		} else if (3 == controlID){
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.TicketListControl");
		}else if (4 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.TicketDetailControl");
		} else if (5 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.SubmitSuccessControl");
		} else if (6 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.PayBankListControl");
		} else if (7 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.PayCMBBankControl");
		} else if (49 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.PaySPDBankControl");
		} else if (50 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.PayCOMMBankControl");
		} else if (8 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.PayCCBBankControl");
		} else if (16 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.OrderListUncompleteControl");
		} else if (17 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.OrderListCompletedControl");
		} else if (18 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.StationListControl");	
		} else if (19 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.SplashControl");	
		} else if (257 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.InitControl");
		} else if (20 == controlID){
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.common.AdvIkaControl");
		} else if (21 == controlID){
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.common.AvlControl");
		} else if (22 == controlID){
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.common.TicketLeftControl");
		} else if (23 == controlID){
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.common.MoreAppControl");
		} else if (24 == controlID){
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.StopListControl");
		} else if (25 == controlID){
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.RefundConfirmControl");
		} else if (32 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.ResignConfirmControl");
		} else if (33 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.ResignSubmitSuccessControl");	
		} else if (34 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.ResignTicketDetailControl");	
		} else if (35 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.RegisterControl");	
		} else if (9 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.PayIkaBankControl");
		} else if (37 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.PayWebBankControl");	
		} else if (36 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.OrderListIkaControl");	
		} else if (38 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.common.AgentsControl");
		} else if (39 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.common.SuggestionControl");
		} else if (40 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.common.CommonQuestionControl");
		} else if (48 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.ResignMultiPassengersControl");
		}else if (81 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.purchasing.PurGetTrainInfoControl");
		}else if (82 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.purchasing.PurSubmitOrderControl");
		}else if (83 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.purchasing.PurPayOrderControl");
		}else if (84 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.purchasing.PurGetOrderListControl");
		}else if (85 == controlID) {
			// The class named here must still implement BasePresenter and declare a public
			// ControlHost constructor, or instantiate returns null.
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.purchasing.PurNoticeIkaServerWhenPaiedUtils");
		} else if (153 == controlID) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.common.TestControl");
		} else if (controlID == 86) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.PassengersContactControl");
		} else if (controlID == 88) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.UserInfoControl");
		} else if (controlID == 89) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.GrabTicketsControl");
		} else if (controlID == 96) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.train.SeatTypeListControl");
		} else if (controlID == 97) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.common.JsDownLoadControl");
		} else if (controlID == 98) {
			control = instantiate(controlHost, "cn.jalvetix.trainfinder.controller.common.ExtractVerifyCodeControl");
		}
		// Null here means either an unknown id or a failed instantiation; the caller cannot tell
		// the two apart.
		return control;
	}

	
	/**
	 * Resolves classRef with Class.forName against this class's loader, looks up the constructor
	 * taking exactly a ControlHost, and invokes it with controlHost. The single catch prints and
	 * turns into a null return all of these: ClassNotFoundException, NoSuchMethodException,
	 * constructor failures wrapped by reflection, and a ClassCastException when the class is not a
	 * BasePresenter. Errors such as ExceptionInInitializerError from a failing static initializer
	 * are not Exceptions, so they propagate.
	 */
	private BasePresenter instantiate(ControlHost controlHost, String classRef) {
		BasePresenter control = null;
		try {
			Class<?> controlClass = Class.forName(classRef);
			if (controlClass != null) {
				// getConstructor finds only public constructors, so a target class must declare a
				// public constructor taking a ControlHost.
				Constructor<?> constractor = controlClass.getConstructor(ControlHost.class);
	            control = (BasePresenter) constractor.newInstance(controlHost);
			}
			
        } catch (Exception e) {
            e.printStackTrace();
        }
		return control;
	}
	
}
