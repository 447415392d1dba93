// Part of the stand-in for the school web service, which can't be had here.
package stub;

import java.util.Map;

/** One web service action ("act"): takes the request parameters, returns an object for Json.write. */
public interface Act {
    Object handle(Map<String, String> p) throws Exception;
}
