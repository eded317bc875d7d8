/*
 * Static values shared across the app: the log tag, the card-number mask, keys for Intent extras
 * and for preferences, the default currency, and two tables of region names. All the fields are
 * public static and not final, so any class can read them and could also reassign them.
 */
package ma.s2m.samapay.customer.config;

import org.joda.money.CurrencyUnit;

/**
 * Some constants used in the app
 */
public class AppConstants {
    public static String TAG = "SamaPay";
    public static String platformIndex = "4";
    public static String maskChar = "*";
    /**
     * Composed when the class loads from "#" and maskChar, giving "#### **** **** ####". The
     * transfer screens pass it to BaseActivity.fillMask whenever they show a card number.
     */
    public static String maskedCardPattern = "#### " + maskChar + maskChar + maskChar + maskChar + " " + maskChar + maskChar + maskChar + maskChar + " ####";
    public static String appVersion = "2.8.9";
    public static String cardType = "C";
    public static String language = "en";
    /**
     * Keys for Intent extras. The transfer screens use extraNav and extraService when they open
     * PinActivity.
     */
    public static String extraAction = "action";
    public static String extraService = "service";
    public static String extraNav = "nav";
    public static String extraAllSteps = "all_steps";
    public static String extraCurrentStep = "current_step";
    /**
     * Joda Money looks the currency up by its ISO code. If the code were unknown, class
     * initialisation would fail with an IllegalCurrencyException.
     */
    public static CurrencyUnit currency = CurrencyUnit.getInstance("SYP");
    public static String keyUsername  = "username";
    public static String keyPassword  = "password";
    /** Preferences keys of the wallet server's host and port (SoapRequestTask). */
    public static String keyWalletHost = "wallet_host";
    public static String keyWalletPort = "wallet_port";
    public static String privacyPolicyUrl = "https://www.payments-portal.example/en/Cardholder%20Privacy%20Policy.html";
    /**
     * Each entry is "SYR_" plus a three-digit code, followed by the region name. The Arabic and
     * English arrays list the same codes, 001 to 078, in the same order, so an index or a code
     * picks the same region in either language.
     */
    public static String[] regionNamesArabic = {"SYR_001حلب", "SYR_002عفرين", "SYR_003أتارب",
            "SYR_004عين عرب" , "SYR_005أعزاز" , "SYR_006الباب " , "SYR_007ديرعفرين" , "SYR_008جرابلس",
            "SYR_009منبج" , "SYR_010السفيرة" , "SYR_011الحسكة" , "SYR_012المالكية" , "SYR_013القامشلي",
            "SYR_014راس العين " , "SYR_015السويداء " , "SYR_016صلخد" , "SYR_017شهباء" , "SYR_018دمشق",
            "SYR_019درعا" , "SYR_020أزرع" , "SYR_021الصنمين" , "SYR_022بصرى" , "SYR_023نوى" , "SYR_024ديرالزور",
            "SYR_025البوكمال" , "SYR_026الميادين" , "SYR_027حماة" , "SYR_028مصياف" , "SYR_029محردة",
            "SYR_030السلمية" , "SYR_031السقيلبية" , "SYR_032حمص" , "SYR_033المخرم" , "SYR_034القصير",
            "SYR_035الرستن" , "SYR_036تدمر" , "SYR_037تلدو" , "SYR_038تلكلخ" , "SYR_039تلبيسة" , "SYR_040إدلب",
            "SYR_041أريحا" , "SYR_042حارم" , "SYR_043جسر الشغور" , "SYR_044معرة النعمان" , "SYR_045بنّش",
            "SYR_046كفرنبل" , "SYR_047خان شيخون" , "SYR_048معرة مصرين" , "SYR_049سلقين" , "SYR_050سراقب",
            "SYR_051اللاذقية" , "SYR_052الحفة" , "SYR_053جبلة" , "SYR_054القرداحة" , "SYR_055القنيطرة",
            "SYR_056فيق" , "SYR_057الرقة" , "SYR_058تل أبيض" , "SYR_059الثورة" , "SYR_060داريا",
            "SYR_061دوما" , "SYR_062النبك" , "SYR_063قطنا" , "SYR_064القادسية" , "SYR_065القطيفة",
            "SYR_066التل" , "SYR_067يبرود" , "SYR_068الزبداني" , "SYR_069دير عطية" , "SYR_070حرستا",
            "SYR_071جرمانا" , "SYR_072الحجر الأسود" , "SYR_073السيدة زينب" , "SYR_074طرطوس",
            "SYR_075بانياس" , "SYR_076الدريكيش" , "SYR_077صافيتا" , "SYR_078الشيخ بدر"};
    public static String[] regionNamesEnglish = {"SYR_001Aleppo", "SYR_002Afrin", "SYR_003Atarib",
            "SYR_004Ayn al-Arab" , "SYR_005Azaz" , "SYR_006Al-Bab" , "SYR_007Dayr Hafir" , "SYR_008Jarabulus",
            "SYR_009Manbij" , "SYR_010Al-Safira" , "SYR_011Al-Hasakah" , "SYR_012Al-Malikiyah" , "SYR_013Qamishli",
            "SYR_014Ras al-Ayn" , "SYR_015As-Suwayda" , "SYR_016Salkhad" , "SYR_017Shahba" , "SYR_018Damascus",
            "SYR_019Daraa" , "SYR_020Izra" , "SYR_021Al-Sanamayn" , "SYR_022Bosra" , "SYR_023Nawa" , "SYR_024Deir ez-Zor",
            "SYR_025Abu Kamal" , "SYR_026Mayadin" , "SYR_027Hama" , "SYR_028Masyaf" , "SYR_029Mhardeh",
            "SYR_030Salamiyah" , "SYR_031Al-Suqaylabiyah" , "SYR_032Homs" , "SYR_033Al-Mukharram" , "SYR_034Al-Qusayr",
            "SYR_035Al-Rastan" , "SYR_036Tadmur" , "SYR_037Taldou" , "SYR_038Talkalakh" , "SYR_039Talbiseh" , "SYR_040Idlib",
            "SYR_041Arihah" , "SYR_042Harem" , "SYR_043Jisr al-Shughur" , "SYR_044Maarat al-Numaan" , "SYR_045Binnish",
            "SYR_046Kafr Nabl" , "SYR_047Khan Shaykhun" , "SYR_048Ma'arrat Misrin" , "SYR_049Salqin" , "SYR_050Saraqib",
            "SYR_051Latakia" , "SYR_052Al-Haffah" , "SYR_053Jableh" , "SYR_054Qardaha" , "SYR_055Quneitra",
            "SYR_056Fiq" , "SYR_057Raqqa" , "SYR_058Tell Abyad" , "SYR_059Al-Thawrah" , "SYR_060Darayya",
            "SYR_061Douma" , "SYR_062An-Nabk" , "SYR_063Qatana" , "SYR_064Qudsaya" , "SYR_065Al-Qutayfah",
            "SYR_066Al-Tall" , "SYR_067Yabroud" , "SYR_068Zabadani" , "SYR_069Dayr Atiyah" , "SYR_070Harasta",
            "SYR_071Jaramana" , "SYR_072Al-Hajar al-Aswad" , "SYR_073Sayyidah Zaynab" , "SYR_074Tartus",
            "SYR_075Baniyas" , "SYR_076Duraykish" , "SYR_077Safita" , "SYR_078Al-Shaykh Badr"};
}
