/*
 * Collects named values and serializes them as one JSON object through jose4j's JsonUtil.
 */
package app.jwt;

import org.jose4j.json.JsonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class JwtClaims {

    /**
     * Insertion-ordered, so JSON keys follow addClaim order; a repeated name overwrites.
     */
    private Map claims = new LinkedHashMap();

    public void addClaim(String name, Object claim) {
        claims.put(name, claim);
    }

    // serializes the JWT Claims Set into the JSON String
    public String toJson() {
        return JsonUtil.toJson(claims);
    }

    @Override
    public String toString() {
        return "JWT Claims Set:" + claims;
    }

}
