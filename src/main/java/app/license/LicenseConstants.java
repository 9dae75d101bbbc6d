/*
 * Holds the constants shared by the license flow: the component and action names used to reach the
 * store application, the intent extra keys used in license requests and replies, the logging
 * switches, and a DSA public key built once when the class loads. LicenseForwardActivity builds
 * its intents from these names. LicenseService reads the reply extras by the same keys and checks
 * their signatures with DSA_PUBLIC_KEY. The trace and debug flags are compile-time constants, so
 * code guarded by them is left out of the build while they are false.
 */
package app.license;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import app.license.util.CryptoUtils;
import app.license.util.Logger;

/**
 * Every member is static and the class keeps no per-instance state. DSA_PUBLIC_KEY is the only
 * member assigned at run time, and only by the static initializer below, before any other code can
 * read it.
 */
public class LicenseConstants {

    /** Receipt key. */
    public static final String RECEIPT_KEY = "RECEIPT";

    /** Date key. */
    public static final String DATE_KEY = "DATE";

    /** Refund due date key. */
    public static final String REFUND_DUE_DATE_KEY = "REFUND_DUE_DATE";

    /** Download URL base. */
    public static final String DOWNLOAD_URL_BASE =
            "http://shop.example/buy/GetStore?";

    /** Certificate in hex. */
    public static final String CERTIFICATE_HEX =
            "308205a830820390a00302010202044b95f6e2300d06092a864886f70d0101050500308194310b3009060355040613025457310f300d0603550408130654616977616e310f300d0603550407130654616970656931233021060355040a131a4368756e676877612054656c65636f6d20436f2e2c204c74642e31273025060355040b131e54656c65636f6d6d756e69636174696f6e204c61626f7261746f72696573311530130603550403130c5473756e676c696e204873753020170d3130303330393037323130365a180f32303932303432373037323130365a308194310b3009060355040613025457310f300d0603550408130654616977616e310f300d0603550407130654616970656931233021060355040a131a4368756e676877612054656c65636f6d20436f2e2c204c74642e31273025060355040b131e54656c65636f6d6d756e69636174696f6e204c61626f7261746f72696573311530130603550403130c5473756e676c696e2048737530820222300d06092a864886f70d01010105000382020f003082020a0282020100bbd0aea9dbb2c813bca3770a8279c03c7128ebff1636d84dfa74fa689c8af35e08cbe8b74919b6728a70102de3f8a270068a23d34d6b800a5abbf76a4e4c35092f6c161c8f9389061f6ca6ee9b009c7f7d3d7f6935808e3dc4c9f5cbf4d315a557729f28a789e14d6b33e4a86d7f7c691ba323d0b7d2526fa7545bfa65ec5063bfd362cb21f83998ca318d38957cff42ff1f1a4a3fb10089fec75de26f31c3f5323c064f279869966dbeb3e81fff01d30ee6ee58a5685bf6c10789f766d95ce5fe6cea72ab173c31ff57170039d6bdee485688d259c2cf6079943ed35e57e2301527965503245af465f2f2f3885c5842d20b46619d80c802a1c64a85a1726273e422bee593a58302ed606ea0fdb82d60840241595e0215306dbd37dee2a875b13fd4d8a7d9cd969896e6d85a045da64d9684bc4363a81317a2c38fe00216f11d758b0ac7c3dbf37d08ad0ba933e5471b1818c6fbc2740570b63d32c47e5702942bf8eddafe4ca3bc2256762aa4af9bd89e8293c519fc6ddec054e05121f2aab7eb03e1bfe60e4e7e25d2d9406dfe5505eb918b257cc4efeed74a8be6b00f37fb0a1e58bbd64866be85614a5b602871c02e61f8c10bfe8b05b8274b102e94f7ffdb7558966666fe727eaecf0d1ae4995d911e0c9f5ec62dcbd8b93ab7966a60917580cb18e9a24d50e64ce5e2e4c7f708d7e2a7c065a4e0515dd9e60c2043fcb70203010001300d06092a864886f70d010105050003820201009ef9a3f9a1fe45225075c08e4f1b237657f900b7a9a17daa91174935bcd1fe4230441a5731d484196e9a778e7e1f3a0561d648bf73c1ae009ed1e025ecca0d2f5c1cfbeaf08c35341f65d6e33e69d376bcb5c3bf0e5bd6ebaec9cb150eec72e67d118ab7612d43fbfd87df085b7773883efe55fbf659d39f3fe7c08f6af4a9aac9a93e43fdbcc021cb43f8d8716ced48ae8212ec53f96a064c0c5ea7b4ec7d38e9f4044bfec7f482814d5779afb93346ef009f66b1a14f7b6d1871b3943cea86fe1c20ececd48289063f75ea04e552fe5d479a945d616f54499f968a07c2c9df6a0e5783a462306b1a5a032689a44d1e9a0175bf74e7062fb941e19e4be9e283cbea1d4ea8746ae9b4901b9a6858b94f0272e74883165532ca7f35d1bfbec5ea49cc18235187bc0299932a007bba80b592e9a5fb36f3416a13f5be92ca76385ae7f97e5822aa4628e14e4fb5c9586d7437998269d6f0450d453d913b20ae09547f1467543cf582a4038294392651b83a74af1e284795c36aaa0d3187ee6250fdef53dd9a0b3e1cf5330d506eb95c63eda79f3ef8c4795eb4a0d89aba1f70322d62bb4ae8a98feb81dcfe86db826210eb0b941c50cbb7e3ba76c42cd79020fbf3ae1f03fabfef56f79e987a21b6daf1fc852dde1e8fb5dc43932b1554d0ee31c72b728974e026e5f06854b1a4b83472dc00fa3264307c44ba1d0e01e6fa92c5a8";
    /** Debug information. */
    public static final boolean DEBUG_VERBOSE = false;

    /** Log important errors. */
    public static final boolean LOG_ERRORS = true;

    /** DSA public key in hex. */
    private static final String DSA_PUBLIC_KEY_HEX =
        "308201b83082012c06072a8648ce3804013082011f02818100fd7f53811d75122952df4a9c2eece4e7f611b7523cef4400c31e3f80b6512669455d402251fb593d8d58fabfc5f5ba30f6cb9b556cd7813b801d346ff26660b76b9950a5a49f9fe8047b1022c24fbba9d7feb7c61bf83b57e7c6a8a6150f04fb83f6d3c51ec3023554135a169132f675f3ae2b61d72aeff22203199dd14801c70215009760508f15230bccb292b982a2eb840bf0581cf502818100f7e1a085d69b3ddecbbcab5c36b857b97994afbbfa3aea82f9574c0b3d0782675159578ebad4594fe67107108180b449167123e84c281613b7cf09328cc8a6e13c167a8b547c8d28e0a3ae1e2bb3a675916ea37f0bfa213562f1fb627a01243bcca4f1bea8519089a883dfe15ae59f06928b665e807b552564014c3bfecf492a03818500028181009c4525a127a3e835f32efa8602703761fea62810f64f142002bdf912e66b2ef552ff8b224429bf88feb0766915ec088757a9f481f51cf8e922fe9f809bf73d28ce1915a43d32318ceacb98d8f85105175ef82a2af0223761fc3ea3eb1669dd88f80f36ef1686fd8f1116880cf96aee57723b7c0705561135585de134c4e48f08";


    /** Log tag name for this class. */
    public static final String TAG = "Constants";

    /** SDK version code. */
    public static final int SDK_VERSION_CODE = 6;

    /**
     * A plain key string whose value matches its own name, like RECEIPT_KEY and DATE_KEY above.
     */
    public static final String PRODUCT = "PRODUCT";

    /** Package name of the store application. */
    public static final String AM_PACKAGE = "net.emome.hamiapps.am";

    /** Store LoginActivity. */
    public static final String LOGIN_ACTIVITY =
            "net.emome.hamiapps.am.user.LoginActivity";

    /** Store LicenseActivity. */
    public static final String LICENSE_ACTIVITY = "net.emome.hamiapps.am.license.LicenseActivity";

    /** Store UpdateAMActivity. */
    public static final String UPDATE_ACTIVITY =
            "net.emome.hamiapps.am.update.UpdateAMActivity";

    /** Store StoreActivity. */
    public static final String STORE_ACTIVITY =
            "net.emome.hamiapps.am.store.StoreActivity";

    /** Store StoreService. */
    public static final String STORE_SERVICE =
            "net.emome.hamiapps.am.store.StoreService";

    /** Store UsageReceiver. */
    public static final String USAGE_RECEIVER =
            "net.emome.hamiapps.am.usage.UsageReceiver";

    /** Action for login on the store. */
    public static final String ACTION_LOGIN =
            "net.emome.hamiapps.am.action.LOGIN";

    /** Action for checking license on the store. */
    public static final String ACTION_CHECK_LICENSE =
            "net.emome.hamiapps.am.action.CHECK_LICENSE";

    /** Action for updating the store application. */
    public static final String ACTION_UPDATE_AM =
            "net.emome.hamiapps.am.action.UPDATE_AM";

    /** Action for app launch feedback to the store. */
    public static final String ACTION_APP_LAUNCH =
            "net.emome.hamiapps.am.action.APP_LAUNCH";

    /** Action for billing request. */
    public static final String ACTION_IN_APP_PURCHASE =
            "net.emome.hamiapps.am.action.IN_APP_PURCHASE";

    /** Intent extra for package name. */
    public static final String EXTRA_PACKAGE_NAME = "PACKAGE_NAME";

    /** Intent extra for SDK version. */
    public static final String EXTRA_SDK_VERSION = "SDK_VERSION";

    /** Intent extra for license type. */
    public static final String EXTRA_LICENSE_TYPE = "LICENSE_TYPE";

    /** Intent extra for license data. */
    public static final String EXTRA_LICENSE_DATA = "LICENSE_DATA";

    /** Intent extra for license signature. */
    public static final String EXTRA_LICENSE_SIGNATURE = "LICENSE_SIGNATURE";

    /** Intent extra for IMEI. */
    public static final String EXTRA_IMEI = "IMEI";

    /** Intent extra for product identifier. */
    public static final String EXTRA_PRODUCT_IDENTIFIER =
            "PRODUCT_IDENTIFIER";

    /** Intent extra for quantity. */
    public static final String EXTRA_QUANTITY = "QUANTITY";

    /** Intent extra for version code. */
    public static final String EXTRA_VERSION_CODE = "VERSION_CODE";

    /** Intent extra for product identifiers. */
    public static final String EXTRA_PRODUCT_IDENTIFIERS =
            "PRODUCT_IDENTIFIERS";

    /** Intent extra for transaction identifier. */
    public static final String EXTRA_TRANSACTION_IDENTIFIER =
            "TRANSACTION_IDENTIFIER";

    /** DSA public key for license verification. */
    public static PublicKey DSA_PUBLIC_KEY;
    static {
        // Runs once, on first use of the class. DSA_PUBLIC_KEY is not final, so if anything below
        // throws it keeps its default null. Signature checks such as
        // LicenseService.hasValidLicense then pass that null key on to
        // CryptoUtils.verifySignature.
        try {
            // CryptoUtils.hexToBytes turns the hex text into bytes. X509EncodedKeySpec reads those
            // bytes as an X.509 SubjectPublicKeyInfo encoding, and the DSA KeyFactory turns that
            // spec into a key object. A malformed hex string, a bad encoding or a missing DSA
            // provider each surface as an exception caught below.
            DSA_PUBLIC_KEY = KeyFactory.
                getInstance("DSA").generatePublic(
                    new X509EncodedKeySpec(CryptoUtils.hexToBytes(DSA_PUBLIC_KEY_HEX)));
        } catch (Exception ex) {
            // An exception from key construction is caught here, so it does not abort loading of
            // the class. It is only logged, and only while LOG_ERRORS is true, so a key that fails
            // to load leaves no other trace.
            if (LOG_ERRORS)
                Logger.error(TAG, ex.toString());
        }
    }

    /** Enable debug tracing. */
    public static final boolean TRACE_ENABLED = DEBUG_VERBOSE;

    /**
     * Both aliases carry the same compile-time value as TRACE_ENABLED, which itself equals
     * DEBUG_VERBOSE. With DEBUG_VERBOSE false, all three are false and every trace call guarded by
     * them is compiled out.
     */
    public static final boolean TRACE_FLAG = TRACE_ENABLED;
    /**
     * This value is chained through TRACE_FLAG, so changing DEBUG_VERBOSE changes all of these
     * flags together at the next compile.
     */
    public static final boolean TRACE_FLAG_ALT = TRACE_FLAG;
}
