/*
 * Lazily created, process-wide holder of the logged-in customer's state: identity, contact and
 * session fields, plus the selections and lists that server replies fill. Callers write the public
 * fields directly and reach the one object through getInstance, which builds an empty repository
 * on first use. clear discards it, so the next getInstance starts over with every field at its
 * initial value. The boolean flags near the end record the mode a screen is in; nothing in this
 * class reads them.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in session: identity fields from the login reply and the lists the replies fill.
 */
public class AccountRepository {
    /**
     * Null before the first getInstance and again after clear; otherwise the single shared
     * repository.
     */
    private static AccountRepository instance;

    public boolean     loggedIn;
    /** "0" until a login sets it: the customer of the requests sent logged out. */
    public String      customerId = "0";
    public String      sessionToken;
    public String      sessionId;
    public String      msisdn;
    public String      terminalId;
    public String      accountCode;
    public String      accountNumber;
    public String      officeCode;
    public String      merchantName;
    public String      status;
    public String      remark;
    public String      firstName;
    public String      lastName;
    public String      birthDate;
    public String      gender;
    public String      currency;
    public CardAccount currentAccount;
    public String      otpCode;
    public String      otpReference;
    public String      reference;
    public String      secretQuestion;
    public String      phone;
    public String      address;
    public String      address2;
    public String      street;
    public String      zipCode;
    public String      poBox;
    public String      email;
    /**
     * Created with the repository, so screens can set city.code and city.name without a null
     * check; ProfileData does the same.
     */
    public City        city = new City();
    public String      phoneNumber;

    /**
     * Every list starts empty rather than null, so a screen can iterate it or call size() before
     * any reply has arrived.
     */
    public List<CardAccount>      cards = new ArrayList<>();
    public List<CardAccount>      activeCards = new ArrayList<>();
    public List<CardAccount>      accounts = new ArrayList<>();
    public CardAccount            selectedCard;
    public List<CardListItem>     cardPrograms = new ArrayList<>();
    public List<TransactionEntry> cardTransactions = new ArrayList<>();
    /**
     * A primitive int, so it reads 0 until a reply sets it.
     */
    public int                    transactionCount;
    public List<CardInfo>         newCards = new ArrayList<>();
    public List<StatementEntry>   statements = new ArrayList<>();

    public List<BillerItem>       billerItems = new ArrayList<>();
    public List<BillerCode>       billerCodes = new ArrayList<>();
    public List<BillerInfo>       operators = new ArrayList<>();
    public List<CardItem>         serviceTypes = new ArrayList<>();
    public List<BeneficiaryItem>  beneficiaries = new ArrayList<>();
    public List<AccountItem>      accountItems = new ArrayList<>();
    public List<DenominationItem> denominations = new ArrayList<>();
    public VoucherResult          voucherResult;
    public List<BillDetails>      bills = new ArrayList<>();
    public List<FieldItem>        billerFields = new ArrayList<>();
    public List<FieldItem>        inputFields = new ArrayList<>();
    public List<Office>           offices = new ArrayList<>();
    public List<CardProduct>      news = new ArrayList<>();
    public List<BillerItem>       pendingResults = new ArrayList<>();
    public List<BillerItem>       selectedBills = new ArrayList<>();
    public String                 billerName;
    public String                 logoUrl;
    public String                 billerLogoUrl;
    public String                 billerId;
    public String                 selectedBillerRef;

    /**
     * These flags, like loggedIn, start false in a new or cleared repository.
     */
    public boolean editMode;
    public boolean restored;
    public boolean offlineMode;
    public boolean fromHistory;
    public boolean billHistoryMode;
    public boolean billListChanged;

    /**
     * Creates the repository on the first call only; later calls return that same object until
     * clear runs.
     */
    public static AccountRepository getInstance() {
        if (instance == null) {
            instance = new AccountRepository();
        }
        return instance;
    }

    /**
     * Drops the whole session; the next getInstance() starts from an empty repository.
     */
    public static void clear() {
        // References already taken from getInstance keep the old data; only later getInstance
        // calls see the new, empty repository.
        instance = null;
    }
}
