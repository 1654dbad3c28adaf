// Stand-in for the AMap search services SDK (com.amap.api.services, not available here): the answer of a reverse
// lookup, which nothing here asks for.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
