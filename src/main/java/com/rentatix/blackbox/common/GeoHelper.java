/*
 * Converts between Location, plain degrees and GeoPoint's integer microdegrees, and wraps Geocoder
 * lookups in both directions. Every conversion multiplies or divides by MILLION, and the int cast
 * truncates toward zero, so 37.5665912 becomes 37566591 and finer detail is dropped. Geocoder
 * failures end as a null result instead of an exception reaching the caller.
 */
package com.rentatix.blackbox.common;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class GeoHelper {
	private final static YWMLog logger = new YWMLog(GeoHelper.class);
	public final static String CLASSTAG = GeoHelper.class.getSimpleName();
	public static final double MILLION = 1000000d;
	private final static DecimalFormat DEC_FORMAT = new DecimalFormat( "###.##" );
	
	public static GeoPoint getGeoPoint(Location loc) {
		int lat = (int) (loc.getLatitude() * MILLION);
		int lon = (int) (loc.getLongitude() * MILLION);
		
		return new GeoPoint(lat, lon);
	}	
	
	public static GeoPoint getGeoPoint(double lat,double lon) {
		int new_lat = (int) (lat * MILLION);
		int new_lon = (int) (lon * MILLION);
		
		return new GeoPoint(new_lat, new_lon);
	}		
	
	/**
	 * Divides the E6 values back to degrees; the provider name given to the new Location is the
	 * "lat,lon" text itself.
	 */
	public static Location geo2Loc(GeoPoint geoPoint) {
		double new_lat = geoPoint.getLatitudeE6() / MILLION;
		double new_lon = geoPoint.getLongitudeE6() / MILLION;
		
		Location location = new Location(new_lat+","+new_lon);
		location.setLatitude(new_lat);
		location.setLongitude(new_lon);
		return location;
	}	

	
	
	/**
	 * Expects "latitude longitude" separated by a space; trimmed text with no space gives null. A
	 * part that is not a number throws NumberFormatException.
	 */
	public static GeoPoint getGeoPoint(String geoRssPoint)
    {
		
		GeoPoint returnPoint = null;

        String gPoint=geoRssPoint.trim();
        
        // "위도 경도" 형식의 공백 구분 문자열
        if(gPoint.indexOf(" ") != -1){
	        String latString=gPoint.substring(0, gPoint.indexOf(" "));
	        // This substring keeps the leading space, which Double.parseDouble accepts because it
	        // ignores surrounding whitespace.
	        String lonString=gPoint.substring(gPoint.indexOf(" "), gPoint.length());
	        
	        
	        double latd=Double.parseDouble(latString);
	        double lond=Double.parseDouble(lonString);
	        int lat=(int)(latd*MILLION);
	        int lon=(int)(lond*MILLION);
	        GeoPoint gp=new GeoPoint(lat,lon);
	        
	        returnPoint = gp;
        }
        
        
        return returnPoint;
    }
	
	/**
	 * Formats to at most two decimals, strips any minus and puts it back for negative input, so
	 * -127.456 becomes "127.46" and then "-127.46". Both branches restore the sign the same way.
	 */
	public static String parsePoint(double point,boolean isLat) {
		String result = DEC_FORMAT.format(point);
		
		if(result.indexOf("-")!=-1) {
			result = result.substring(1,result.length());
		}
		
		if(isLat) {
			if(point<0) {
				result = "-"+result;
			}
		} else {
			if(point<0) {
				result = "-"+result;
			}
		}
		
		return result;
	}

	/**
	 * Looks up coordinates for a place name, asking for one match, and returns them as
	 * microdegrees; null for a null address, no match or an IOException.
	 */
	public static GeoPoint  reverseGeoCoding(Geocoder geoCoder,String address) {
		GeoPoint point = null;
		if(address==null) {
			return null;
		}
		
		try {
			point = null;
			List<Address> addresses = geoCoder.getFromLocationName(address, 1);
			if(addresses!=null && addresses.size()>0){
				point =  new GeoPoint(
							(int) (addresses.get(0).getLatitude() * MILLION),
							(int) (addresses.get(0).getLongitude() * MILLION)
						);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return point;
	}
	
	
	
	 /**
	  * Turns the point back into degrees and returns the first address line of the first Geocoder
	  * match, or null when there is no match or any exception is thrown.
	  */
	 public static String geoCoding(Geocoder geoCoder, GeoPoint point)
		{
			
			List<android.location.Address>	address	=	null;

			
			String add = null;
			int lati = point.getLatitudeE6();
			int lngi = point.getLongitudeE6();

			double lat = (double) lati / MILLION;
			double lng = (double) lngi / MILLION;

			try {
				
				address	=	geoCoder.getFromLocation(lat, lng, 1);
	
				
				if(address!=null&&address.size()>0)
				{
					add = address.get(0).getAddressLine(0);
				}
				
			} catch (IOException e) {
				logger.d(e.getMessage());
				add =  null;
			}
			catch (Exception ex)
			{
				logger.d(ex.getMessage());
				add =  null;
			}
			
			return add;
		}
}
