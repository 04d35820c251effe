package unnamed;

public interface BillingActions {
    
	int actionCode = configureActionMode();

	static int configureActionMode() {
		return 0;
	}

    /**
     * Interface fields are evaluated once, when the interface initializes, so configureActionMode
     * and registerActions run at that moment.
     */
    boolean actionsRegistered = registerActions();

	// Builds a three-entry table pairing the billing broadcast actions with their enum values.
	static boolean registerActions() {
		ActionMap.create(3, new Object[] {"com.android.vending.billing.PURCHASES_UPDATED", BillingAction.PURCHASES_UPDATED_ACTION,
				"com.android.vending.billing.LOCAL_BROADCAST_PURCHASES_UPDATED", BillingAction.LOCAL_PURCHASES_UPDATED_ACTION,
				"com.android.vending.billing.ALTERNATIVE_BILLING", BillingAction.ALTERNATIVE_BILLING_ACTION}, null);
		return true;
	}
}
