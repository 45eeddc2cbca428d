/*
 * Converts a latitude/longitude pair by subtracting a position-dependent offset, one axis at a
 * time. Each public converter shifts the point by 105 and 35 degrees and evaluates a
 * polynomial-plus-sine offset. It then turns that offset into degrees using a radius of curvature
 * taken at the input latitude.
 */
package unnamed;

public class CoordinateTransform {

  public static double gcjToWgsLatitude(double latitude, double longitude) {
    double ee = 0.006693421622965943;

    double latitudeDelta = transformLatitude(longitude - 105.0, latitude - 35.0);
    double radLat = latitude / 180.0 * 3.141592653589793D;
    double magic = Math.sin(radLat);
    magic = 1.0d - ee * magic * magic;

    double sqrtMagic = Math.sqrt(magic);

    // meridian radius of curvature
    double M = 6335552.717000426 / (magic * sqrtMagic);

    // Dividing by M·π/180 turns the offset into degrees of latitude; the correction is computed
    // from the input point itself in a single pass.
    double d_lat = (latitudeDelta * 180.0) / ((M) * Math.PI);

    return latitude - d_lat;
  }

  public static double gcjToWgsLongitude(double latitude, double longitude) {
    // semi-major axis and eccentricity squared of the reference ellipsoid
    double a = 6378245.0;
    double ee = 0.006693421622965943;

    double lng = longitude;
    double lat = latitude;

    double dLng = transformLongitude(lng - 105.0, lat - 35.0);
    double radLat = lat / 180.0 * Math.PI;
    double magic = Math.sin(radLat);
    magic = 1 - ee * magic * magic;

    double sqrtMagic = Math.sqrt(magic);

    double N = a / sqrtMagic;

    // Longitude degrees shrink with cos(latitude), so the divisor uses N·cos; near ±90° latitude
    // it approaches zero and the correction grows without bound.
    double d_lng = (dLng * 180.0) / (((N) * Math.cos(radLat)) * Math.PI);

    return lng - d_lng;
  }


  public static double transformLatitude(double x, double y) {
    // Using sqrt of |x| keeps the term defined for negative x; each following line adds sine terms
    // scaled by 2/3.
    double result = -100.0D + 2.0D * x + 3.0D * y + 0.2D * y * y + 0.1D * x * y + 0.2D * Math.sqrt(Math.abs(x));
    result += (20.0D * Math.sin(6.0D * x * 3.141592653589793D) + 20.0D * Math.sin(2.0D * x * 3.141592653589793D)) * 2.0D / 3.0D;
    result += (20.0D * Math.sin(y * 3.141592653589793D) + 40.0D * Math.sin(y / 3.0D * 3.141592653589793D)) * 2.0D / 3.0D;
    result += (160.0D * Math.sin(y / 12.0D * 3.141592653589793D) + 320.0D * Math.sin(y * 3.141592653589793D / 30.0D)) * 2.0D / 3.0D;
    return result;
  }

  public static double transformLongitude(double x, double y) {
    double result = 300.0 + x + 2.0D * y + 0.1D * x * x + 0.1D * x * y + 0.1D * Math.sqrt(Math.abs(x));
    result += (20.0D * Math.sin(6.0D * x * 3.141592653589793D) + 20.0D * Math.sin(2.0D * x * 3.141592653589793D)) * 2.0D / 3.0D;
    // Unlike transformLatitude, the later sine terms here depend only on x.
    result += (20.0D * Math.sin(x * 3.141592653589793D) + 40.0D * Math.sin(x / 3.0D * 3.141592653589793D)) * 2.0D / 3.0D;
    result += (150.0D * Math.sin(x / 12.0D * 3.141592653589793D) + 300.0D * Math.sin(x / 30.0D * 3.141592653589793D)) * 2.0D / 3.0D;
    return result;
  }

}
