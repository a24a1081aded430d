/*
 * Applies global tone, highlight/shadow and sharpening adjustments to a GL texture. Named integer
 * settings are kept in a map and pushed into the matching shader of a four-stage filter chain. The
 * setters change shader uniforms without rendering. process later renders the request's texture
 * through the chain with a SegmentRenderer and returns the chain's output, or the input if that
 * output fails the texture check.
 */
package app.adjust2;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Message;

import com.jalsario.aplbase.data.EffectData;

import app.assets.PathUtils;
import lookup.IndexLookup;
import effect.EffectRequest;
import effect.FrameData;
import renderer.SegmentRenderer;
import processor.BaseProcessor;
import filter.BaseFilter;
import filter.FilterChain;

import java.util.HashMap;
import java.util.Map;

public class AdjustFilter extends BaseProcessor<EffectData, EffectRequest>{


    /**
     * Field name to integer setting. It decides hasEffect and is replayed into the shaders by
     * applyAll; zeroing the shaders leaves it intact.
     */
    private Map<String, Integer> values;


    private AdjustShader toneShader;
    private HighlightShadowShader highlightShadowShader;
    private SharpenShader sharpenShader;


    public AdjustFilter(Context context) {
        super(context);
        // Type 4 doubles as this processor's id and selects its effect key.
        effectType= 4;
        effectKey= IndexLookup.findKey(effectType);
        id = effectType;
        initShaders();
    }

    @Override
    public int process(EffectRequest request) {
        // Starts from the caller's texture, so with a null renderer the input id comes back
        // unchanged.
        int id=request.texture;
        if(renderer!=null) {
            renderer.setFilter(filterChain,false);

            if (PathUtils.isValidId(request.texture)) {
                filterChain.outputTexture=request.texture;
                renderer.render(request.image.getCWDegree(),  request.image.imageWidth(),  request.image.imageHeight(), request.texture, null);
                // glFinish blocks until the render has completed, so the output texture is fully
                // written before its id is returned.
                GLES20.glFinish();
            }
            // When the chain's output id fails the isTexture check, the input id is returned
            // instead.
            id=PathUtils.isTexture(filterChain.outputTexture) ? filterChain.outputTexture:request.texture;
        }
        return id;
    }
    @Override
    public void release() {

        if(filterChain!=null && filterChain.getFilters()!=null && !filterChain.getFilters().isEmpty()){
            filterChain.destroy();

        }
        if(renderer!=null) {
            renderer.release();

        }
    }

    /**
     * Field names other than the eleven listed are ignored without error. The int is widened to
     * the float that the shader setters take.
     */
    private void applyValue(String field,int value,boolean notify){
        switch (field) {
            case "brightness":
                toneShader.setBrightness(value);
                break;
            case "contrast":
                toneShader.setContrast(value);
                break;
            case "exposure":
                toneShader.setExposure(value);
                break;
            case "vibrance":
                toneShader.setVibrance(value);
                break;
            case "saturation":
                toneShader.setSaturation(value);
                break;
            case "temperature":
                toneShader.setTemperature(value);
                break;
            case "tint":
                toneShader.setTint(value);
                break;
            case "fade":
                toneShader.setFade(value);
                break;
            case "highlights":
                highlightShadowShader.setHighlights(value);
                break;
            case "shadows":
                highlightShadowShader.setShadows(value);
                break;
            case "sharpness":
                sharpenShader.setSharpness(value);
                break;
        }
        if(notify){
            requestRender();

        }
    }

    /**
     * With reset true, every stored key gets 0 while the map keeps its values, so a later call
     * with reset false restores them. Only one render is requested, after the loop, rather than
     * one per field.
     */
    private void applyAll(boolean notify,boolean reset){
        for(Map.Entry<String,Integer> entry:values.entrySet()){
            String field=entry.getKey();
            applyValue(field,reset?0:entry.getValue(),false);
        }
        if(notify) {
            requestRender();

        }
    }


    private void initShaders() {
        values=new HashMap<>();

        toneShader=new AdjustShader();
        highlightShadowShader=new HighlightShadowShader();
        sharpenShader=new SharpenShader();


        filterChain=new FilterChain();
        filterChain.addFilter(toneShader);
        filterChain.addFilter(highlightShadowShader);
        filterChain.addFilter(sharpenShader);
        filterChain.addFilter(new BaseFilter());

        renderer=new SegmentRenderer(context);
    }


    public void setValue(String field,int value){

        values.put(field,value);
        // Only the shader uniform changes here; no render is requested, so the caller has to
        // trigger one.
        applyValue(field,value,false);

    }

    public int getValue(String field){

        // Absent fields read as 0, the same value that a reset pushes.
        if(!values.containsKey(field)){
            return 0;
        }
        return values.get(field);
    }

    public Map<String, Integer> getValues() {
        // A copy is returned, so the caller's edits do not reach the stored map.
        return values!=null?new HashMap<>(values):null;
    }

    public void setValues(Map<String, Integer> data) {
        // Old keys are zeroed first so that a field missing from the new map does not keep its old
        // strength. For example, old {contrast=30} and new {brightness=10} push contrast 0 and
        // then brightness 10.
        applyAll(false,true);
        if(data==null){
            values.clear();
        }else {
            values = new HashMap<>(data);
            applyAll(false,false);
        }
    }

    @Override
    public void reset() {
        values.clear();
        release();
    }


    @Override
    public boolean hasEffect() {
        // A key stored with value 0 still counts as an effect.
        return values!=null && !values.isEmpty();
    }

    @Override
    public void showOriginal(boolean notify) {
        super.showOriginal(notify);
        // notify doubles as the reset flag. true pushes zeros to show the original, false pushes
        // the stored values back, and no render is requested here.
        applyAll(false,notify);
    }


    @Override
    public void handleMessage(Message message) {

    }


    @Override
    public void prepare() {

    }

    @Override
    public void onTypeChanged(int type) {

    }

    @Override
    public void onRender(long duration, boolean needBitmap) {

    }

    @Override
    public Bitmap getBitmap(FrameData frame) {
        return null;
    }

}
