package standin.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Amazon Cognito Identity (an AWS sign-in service that cannot run here), as far as
 * the AWS SDK's CognitoCachingCredentialsProvider of {@code ChatUtility.getS3Client} calls it: the
 * two JSON 1.1 calls of its unauthenticated flow, told apart by the X-Amz-Target header. GetId
 * gives one identity id per identity pool; GetCredentialsForIdentity gives that identity new
 * temporary credentials with an expiry. Nothing is checked beyond the pool being named and the
 * identity known. The stand-in server answers these calls on its HTTPS listener, which the SDK's
 * region table (stubs/aws/regions.xml) names for the service cognito-identity.
 */
final class CognitoIdentity {

    static final String TARGET_PREFIX = "AWSCognitoIdentityService.";
    static final long CREDENTIALS_TTL_SECONDS = 3600;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Identity id by pool id. */
    private final Map<String, String> identities = new HashMap<>();

    /**
     * The answer to one call: its JSON body, which on an error carries "__type" (and is sent with
     * HTTP 400); null for a target this stand-in does not know.
     */
    JsonObject call(String target, JsonObject body) {
        if ((TARGET_PREFIX + "GetId").equals(target)) {
            String pool = J.s(body, "IdentityPoolId");
            if (pool == null) {
                return error("InvalidParameterException", "IdentityPoolId is required");
            }
            String region = pool.contains(":") ? pool.substring(0, pool.indexOf(':')) : "eu-west-1";
            return J.o("IdentityId", identities.computeIfAbsent(pool, p -> region + ":" + UUID.randomUUID()));
        }
        if ((TARGET_PREFIX + "GetCredentialsForIdentity").equals(target)) {
            String id = J.s(body, "IdentityId");
            if (id == null || !identities.containsValue(id)) {
                return error("ResourceNotFoundException", "Identity '" + id + "' not found.");
            }
            JsonObject credentials = J.o("AccessKeyId", "ASIA" + random(8).toUpperCase(), "SecretKey", random(20),
                    "SessionToken", random(48), "Expiration", System.currentTimeMillis() / 1000 + CREDENTIALS_TTL_SECONDS);
            return J.o("IdentityId", id, "Credentials", credentials);
        }
        return null;
    }

    private static JsonObject error(String type, String message) {
        return J.o("__type", type, "message", message);
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
