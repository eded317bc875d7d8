/*
 * Lazily created singleton whose public fields pass one flow's request or selection from screen to
 * screen. It has no clear method, so a value left by one flow is still there for the next until a
 * screen overwrites it.
 */
package app.model;

/**
 * What the screens of one flow hand to each other: the request being built, the item picked.
 */
public class AppState {
    private static AppState instance;

    public PaymentRequest   paymentRequest;
    public TransferRequest  transferRequest;
    public BillDetails      billDetails;
    public CardAccount      selectedCard;
    public CardAccount      selectedAccount;
    public CardInfo         newCardRequest;
    public EnrollmentData   enrollmentData;
    public ForgotData       forgotData;
    public PasswordData     passwordData;
    public ProfileData      profileData;
    public AccountRecord    selectedJoinRecord;
    public CheckData        checkInfo;
    public CashRequest      cashRequest;
    public SendMoneyRequest sendMoneyInfo;
    public Beneficiary      beneficiary;
    public TransactionItem  selectedAlert;
    public BillDetails      selectedBill;
    public TransactionEntry selectedTransaction;
    /**
     * False in a new instance; nothing in this class sets it back.
     */
    public boolean          termsAccepted;

    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }
}
