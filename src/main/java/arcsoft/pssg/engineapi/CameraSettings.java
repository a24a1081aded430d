/*
 * Picks camera picture size, preview size and preview fps range from what Camera.Parameters
 * reports as supported, and writes the choice back into the same parameters object. The size
 * choice first looks for the tallest size with an exact aspect ratio within a width limit. If
 * there is none, it falls back to the largest area within that limit. The fps choice prefers the
 * widest non-fixed range inside 6 to 30 fps and otherwise uses the older single frame rate
 * setting. The GPS helper copies a Location into the parameters.
 */
package arcsoft.pssg.engineapi;

import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Camera Settings tool class.camera参数工具类，包含照片尺寸、预览尺寸、帧率、GPS等相关设置
 */
public class CameraSettings {
    /**
     * Absolute difference allowed between width/height and the target ratio. For example,
     * 1920/1080 = 1.77778 matches 16/9.
     */
    private static final double ASPECT_TOLERANCE = 0.001;


    // Find the tallest size with the given aspect ratio whose width doesn't exceed imgWidth.
    private static Size getHighestFitSize(int imgWidth, double ratio, List<android.hardware.Camera.Size> sizes) {
        // Returns null when no size matches both ratio and width. On equal heights the first size
        // in the list wins, because the comparison is strict.
        Size resultSize = null;
        int maxHeight = Integer.MIN_VALUE;
        for (Size size : sizes) {
            double minus = ((double) size.width) / size.height - ratio;
            if (Math.abs(minus) > ASPECT_TOLERANCE) {
                continue;
            }

            if (size.height > maxHeight && size.width <= imgWidth) {
                resultSize = size;
                maxHeight = size.height;
            }
        }
        return resultSize;
    }


    /** Prefer the widest range within [minFPS, maxFPS] */
    private static int[] getPreviewFpsRange(List<int[]> listRange, int minFPS, int maxFPS) {
    	int[] fpsRange = null;
		// A single supported range is returned without any filtering.
		if (listRange == null || listRange.size() <= 0){
			return fpsRange;
		}
		
		if (listRange.size() == 1){
			return listRange.get(0);
		}
		
		// Camera fps ranges are in thousandths, so the range 6 to 30 becomes 6000 to 30000.
		minFPS *= 1000;
		maxFPS *= 1000;
		
		List<int[]> listCandicate = new ArrayList<int[]>();
		for ( int i = 0; i < listRange.size(); i++){ // Remove some ranges.
			int[] range = listRange.get(i);
			// Fixed ranges such as [30000,30000] are dropped.
			if (range[0] >= minFPS && range[1] <= maxFPS && range[0] != range[1]){
				listCandicate.add(range);
			}
		}
		
		if (listCandicate.size() == 1){
			return listCandicate.get(0);
		}
		
		// If nothing fits the bounds, every non-fixed range becomes a candidate regardless of
		// bounds.
		if (listCandicate.size() == 0){
			for ( int i = 0; i < listRange.size(); i++){ // Copy original list.
				int[] range = listRange.get(i);
				if (range[0] != range[1]){
					listCandicate.add(range);
		}
		}
		}
		
		// Example: candidates [7000,30000] and [15000,30000] give gaps 23000 and 15000, so
		// [7000,30000] is chosen. If every range is fixed, maxGap stays 0 and null is returned.
		int maxGap = 0;
		for ( int i = 0; i < listCandicate.size(); i++){ // Find the widest fps range.
			int[] range = listCandicate.get(i);;
			if (range[1]-range[0] > maxGap){
				maxGap = range[1]-range[0];
				fpsRange = range;
			}
		}
        
        return fpsRange;
    }
    
    /**
     * Initial the camera picture size
     * 根据最大图片宽度和纵横比，设置Camera的照片尺寸
     * @param maxImageWidth Camera's max supported picture width 拍照的最大图片宽度
     * @param previewRatio Image ratio. 外部传进来的纵横比，一般为4/3和16/9
     * @param parameters Camera Parameters.Camera的参数类
     */
    public static void initialCameraPictureSize(int maxImageWidth, double previewRatio, Camera.Parameters parameters) {
        final List<android.hardware.Camera.Size> sizes = parameters.getSupportedPictureSizes();
        if (sizes == null) {
            return;
        }
        
        double dstRatio = previewRatio;
        int step = 1;
		Size retSize = null;
        // Ratio search order: the requested ratio, then 4/3, then 16/9. A ratio already tried is
        // skipped. A request of 4/3 tries 4/3 and then 16/9. A request of 16/9 tries 16/9 and then
        // 4/3. A request of 1.5 tries all three.
        do {
	        retSize = getHighestFitSize(maxImageWidth, dstRatio, sizes);
	        if (retSize != null) {
	        	break;
	        }
	        
	        if (step == 1){
		        double minus = Math.abs(previewRatio - 4.0/3);
		        if (minus < ASPECT_TOLERANCE){
		        	dstRatio = 16.0/9;
		        	step = 2;
		        } else {
		        	dstRatio = 4.0/3;
		}
	        } else {
		        if (step != 2 || Math.abs(previewRatio - 16.0/9) < ASPECT_TOLERANCE){
		        	break;
		}
		        dstRatio = 16.0/9;
		}
	        step++;
        } while(retSize == null);
        
        // If no ratio matches, the largest area with width at most maxImageWidth is taken. If even
        // that fails, the picture size is left unchanged.
        if (retSize == null) {
            long areaMax = -1;
	        for (Size size : sizes) {
	    			long area = size.width * size.height;
	    			if (area > areaMax && size.width <= maxImageWidth) {
	    				areaMax = area;
			retSize = size;
		}
			}
		}

		if (retSize != null) {
            String strSize = retSize.width + "x" + retSize.height;
            setCameraPictureSize(strSize, sizes, parameters);
		}
	}

    /**
     * Initial the camera preview size
     * 根据最大预览的宽度和纵横比，设置Camera的预览尺寸
     * @param maxPreviewWidth Camera's max preview width 最大预览的宽度
     * @param previewRatio Image ratio. 外部传进来的纵横比，一般为4/3和16/9
     * @param parameters Camera Parameters.Camera的参数类
     */
	public static void initialCameraPreviewSize(int maxPreviewWidth, double previewRatio, Camera.Parameters parameters) {
        final List<Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null) {
            return;
        }

		// Unlike the picture size, there is no fallback to other ratios. It goes straight to the
		// largest area within the width limit, and if nothing fits, the preview size is left
		// unchanged.
		Size retSize = getHighestFitSize(maxPreviewWidth, previewRatio, sizes);
		
		// can't find size for max width.
		if (retSize == null) {
			final List<Size> listAvailable = new ArrayList<Size>();
            for (Size size : sizes){
            	if ( size.width <= maxPreviewWidth ){
            		listAvailable.add(size);
		}
			}

			long areaMax = -1;
            for (Size validSize : listAvailable) {
				long area = validSize.width * validSize.height;
            	if (area > areaMax ){
            		areaMax = area;
					retSize = validSize;
		}
			}
		}

		if (retSize != null) {
			parameters.setPreviewSize(retSize.width, retSize.height);
			}
	}

    /**
     * param str – "widthxheight"
     */
	private static boolean setCameraPictureSize(String str, List<Size> supportedSizes, Camera.Parameters parameters ) {
		// Returns true only when the parsed size is in supportedSizes and has been set.
		int pos = str.indexOf('x');
		if (pos == -1) return false;
		
		int width = Integer.parseInt(str.substring(0, pos));
		int height = Integer.parseInt(str.substring(pos+1));
		for ( Size ss : supportedSizes ){
			if ( ss.width == width && ss.height == height ){
				parameters.setPictureSize(width, height);
				return true;
		}
		}
		return false;
	}    
   

	/**
	 * 获取gps信息，设置相关参数：GpsTimestamp, GpsProcessingMethod, GpsAltitude,gps时间戳和位置信息
     * 维度、经度
     * 设置时间戳
     * 高度
     * @param params 所有参数
     * @param location gps参数
     */
	public static void setGpsParameters(Camera.Parameters params, Location location) {
		// Set GPS location.
		params.removeGpsData();
		// The current time in seconds is the default timestamp. A null location, or one at exactly
		// 0,0, keeps only this timestamp, because old GPS data was removed above.
		params.setGpsTimestamp(System.currentTimeMillis() / 1000);
		if (location != null){
		double lat = location.getLatitude();
		double lng = location.getLongitude();

		if (lat != 0.0 || lng != 0.0) {
			params.setGpsLatitude(lat);
			params.setGpsLongitude(lng);
			params.setGpsProcessingMethod(location.getProvider().toUpperCase());
			if (location.hasAltitude()) {
				params.setGpsAltitude(location.getAltitude());
			} else {
				// No altitude information, use 0.
				params.setGpsAltitude(0);
			}
			// A non-zero fix time replaces the default timestamp set earlier.
			if (location.getTime() != 0) {
				// Location.getTime() is UTC in milliseconds.
				// gps-timestamp is UTC in seconds.
				long utcTimeSeconds = location.getTime() / 1000;
				params.setGpsTimestamp(utcTimeSeconds);
			}
		}
	}
	}

    /**
     * 设置预览帧率
     * 最小值不小于6000,最大值不大于30000
     * 如果没有Range[i]或设置失败，则要设置Camera.Parameter.previewFrameRate属性
     * @param params 参数类
     */
    public static void setPreviewFrameRate(Camera.Parameters params) {
        // The bounds of 6 and 30 fps are scaled to 6000 to 30000 inside getPreviewFpsRange.
        int[] previewFps = getPreviewFpsRange(params.getSupportedPreviewFpsRange(),6,30);
        if (previewFps != null) {
            try {
                params.setPreviewFpsRange(previewFps[0], previewFps[1]);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		// Reached when no range was chosen or setting it threw. The highest supported single frame
		// rate is used instead.
		List<Integer> frameRates = params.getSupportedPreviewFrameRates();
		if (frameRates != null) {
			params.setPreviewFrameRate((Integer) Collections.max(frameRates));
    }
    }


}
