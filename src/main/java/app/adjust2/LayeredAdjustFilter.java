/*
 * Applies adjustments at two levels. Keys with no scope or the "all" scope drive a global chain,
 * while "bg" and "portrait" keys drive a second chain of masked filters that take both scope
 * values at once and read a mask texture. RegKeys.parse splits each stored key into scope and
 * field, applyParam routes the value, and pairValues fetches the other scope's value from the map
 * so that one setter call updates both. process renders the global chain first, then the masked
 * chain only when scoped keys exist and the request carries a valid mask, returning intermediate
 * textures to the pool.
 */
package app.adjust2;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Message;

import com.jalsario.aplbase.data.EffectData;

import app.assets.PathUtils;
import app.registry.RegKeys;
import gl.render.GlContextHolder;
import lookup.IndexLookup;
import effect.EffectRequest;
import effect.FrameData;
import renderer.SegmentRenderer;
import processor.BaseProcessor;
import filter.BaseFilter;
import filter.FilterChain;

import java.util.HashMap;
import java.util.Map;

public class LayeredAdjustFilter extends BaseProcessor<EffectData, EffectRequest> {


    /**
     * Keys are plain field names or scoped keys built with RegKeys.combine. Values stay stored
     * while the shaders are zeroed for showOriginal.
     */
    private Map<String, Integer> values;

    // True while applyAll pushes zeros, so partner values read back as 0.
    private boolean resetting;


    AdjustShader toneShader;
    HighlightShadowShader highlightShadowShader;
    SharpenShader sharpenShader;

    /**
     * Masked counterparts of the global shaders; each setter takes a background value and a
     * portrait value together.
     */
    MaskedColorAdjustFilter pairAdjustShader;
    MaskedShadowHighlightFilter pairHighlightShadowShader;
    MaskedSharpenFilter pairSharpenShader;
    FilterChain secondGroup;
    SegmentRenderer secondRenderer;


    public LayeredAdjustFilter(Context context) {
        super(context);
        // Type 11 doubles as this processor's id and selects its effect key.
        effectType= 11;
        effectKey= IndexLookup.findKey(effectType);
        id = effectType;
        initShaders();
    }

    // First pass applies the global adjustments; a second, mask-driven pass applies
    // the separate background/portrait adjustments when any are set.
    @Override
    public int process(EffectRequest request) {


        int texture=request.texture;
        // With nothing stored, no render runs and the input texture is returned.
        if(renderer!=null && !values.isEmpty()) {



            if(PathUtils.isValidId(request.texture)) {

                // Computed before rendering; it decides whether the masked pass runs.
                boolean globalOnly=hasOnlyGlobal();

                filterChain.outputTexture=request.texture;
                renderer.setFilter(filterChain,false);
                renderer.render(request.image.getCWDegree(),  request.image.imageWidth(),  request.image.imageHeight(), request.texture, null);

                // If the first chain's output fails isTexture, the input id is carried forward
                // instead.
                texture=PathUtils.isTexture(filterChain.outputTexture) ? filterChain.outputTexture:request.texture;

                // An output id that was not adopted is handed back to texturePool.
                if(filterChain.outputTexture!=texture){
                    texturePool.release(filterChain.outputTexture);
                }

                if(!globalOnly && PathUtils.isValidId(request.maskTexture)) {
                    // The first chain and its renderer are released before the masked pass.
                    // glFinish waits for the first render to complete before its output is read.
                    releaseFirstGroup();
                    GLES20.glFinish();

                    secondGroup.outputTexture=texture;
                    // All three masked filters read the same mask texture.
                    pairAdjustShader.setTextureId(request.maskTexture);
                    pairHighlightShadowShader.setTextureId(request.maskTexture);
                    pairSharpenShader.setTextureId(request.maskTexture);
                    secondRenderer.setFilter(secondGroup,false);
                    secondRenderer.render(request.image.getCWDegree(), request.image.imageWidth(), request.image.imageHeight(), texture, null);


                    // The first-pass intermediate goes back to the pool once the second pass has
                    // written elsewhere. The caller's own texture is never released here.
                    if(secondGroup.outputTexture!=texture && texture!=request.texture){
                        texturePool.release(texture);
                    }

                    // If the masked output fails isTexture, the caller's input is used, not the
                    // first-pass result.
                    texture=PathUtils.isTexture(secondGroup.outputTexture) ? secondGroup.outputTexture:request.texture;

                }

                GLES20.glFinish();
            }



        }
        return PathUtils.isTexture(texture)?texture:request.texture;
    }

    @Override
    public boolean needsMask() {
        // True only when some stored key carries a scope other than "all".
        return !values.isEmpty() && !hasOnlyGlobal();
    }

    @Override
    public void release() {

        releaseFirstGroup();
        releaseSecondGroup();

    }

    private void applyParam(String param,int value,boolean notify){

        // A null result means the key has no scope, and it is routed like "all" to the global
        // shaders.
        String[] wrapper=RegKeys.parse(param);
        if(wrapper!=null){
           if("all".equals(wrapper[0])){
               applyValue(wrapper[1],value);
           } else {

               // Setting bg brightness to 40 while portrait brightness is stored as 20 calls
               // setBrightness(40, 20). A scope other than bg or portrait gets {0, 0}.
               int[] pair = pairValues(wrapper[0], wrapper[1], value);
               switch (wrapper[1]) {
                   case "brightness":
                       pairAdjustShader.setBrightness(pair[0], pair[1]);
                       break;
                   case "contrast":
                       pairAdjustShader.setContrast(pair[0], pair[1]);
                       break;
                   case "exposure":
                       pairAdjustShader.setExposure(pair[0], pair[1]);
                       break;
                   case "vibrance":
                       pairAdjustShader.setVibrance(pair[0], pair[1]);
                       break;
                   case "saturation":
                       pairAdjustShader.setSaturation(pair[0], pair[1]);
                       break;
                   case "temperature":
                       pairAdjustShader.setTemperature(pair[0], pair[1]);
                       break;
                   case "tint":
                       pairAdjustShader.setTint(pair[0], pair[1]);
                       break;
                   case "fade":
                       pairAdjustShader.setFade(pair[0], pair[1]);
                       break;
                   case "highlights":
                       pairHighlightShadowShader.setHighlights(pair[0], pair[1]);
                       break;
                   case "shadows":
                       pairHighlightShadowShader.setShadows(pair[0], pair[1]);
                       break;
                   case "sharpness":
                       pairSharpenShader.setSharpness(pair[0], pair[1]);
                       break;
               }
           }
        }else {
            applyValue(param,value);

        }
        if(notify){
            requestRender();

        }
    }

    /**
     * Writes only to the global shaders. Unknown field names are ignored, and no render is
     * requested.
     */
    private void applyValue(String field,int value){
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
    }

    private void applyAll(boolean notify,boolean reset){
        // The flag makes pairValues read partners as 0, so a reset zeroes both halves of every
        // pair, not only the scope being visited. It is cleared before returning, so later
        // setValue calls see stored partners again.
        resetting=reset;
        for(Map.Entry<String,Integer> entry:values.entrySet()){
            String param=entry.getKey();
            applyParam(param,reset?0:entry.getValue(),false);
        }
        resetting=false;
        if(notify) {
            requestRender();

        }
    }

    // Returns {background, portrait} values for one parameter.
    private int[] pairValues(String scope,String field,int value){
        int v0=0,v1=0;
        if("bg".equals(scope)){
            v0=value;
            String key=RegKeys.combine("portrait",field);
            // The partner is looked up under the other scope's combined key. A missing entry, or
            // an active reset, gives 0.
            v1=!resetting&&values.get(key)!=null?values.get(key):0;
        }else if("portrait".equals(scope)){
            v1=value;
            String key=RegKeys.combine("bg",field);
            v0=!resetting&&values.get(key)!=null?values.get(key):0;
        }
        return new int[]{v0,v1};
    }



    private void initShaders() {

        renderer=new SegmentRenderer(context);
        secondRenderer=new SegmentRenderer(context);
        values=new HashMap<>();


        toneShader=new AdjustShader();
        highlightShadowShader=new HighlightShadowShader();
        sharpenShader=new SharpenShader();

        pairAdjustShader=new MaskedColorAdjustFilter();
        pairHighlightShadowShader=new MaskedShadowHighlightFilter();
        pairSharpenShader=new MaskedSharpenFilter();

        initGroups();


    }

    private boolean hasOnlyGlobal(){
        // An empty map counts as global-only, and keys that fail to parse are treated as global.
        if(!values.isEmpty()){
            for(Map.Entry<String,Integer> entry:values.entrySet()) {
                String param = entry.getKey();
                String[] wrapper=RegKeys.parse(param);
                if(wrapper!=null){
                    if(!"all".equals(wrapper[0]))return false;
                }
            }
        }
        return true;
    }

    private void releaseFirstGroup(){
        destroyFilterChain(filterChain);
        if(renderer!=null) {
            renderer.release();
        }
    }

    private void releaseSecondGroup(){
        destroyFilterChain(secondGroup);
        if(secondRenderer!=null) {
                secondRenderer.release();

        }
    }


    private void initGroups(){

        filterChain=new FilterChain();
        filterChain.addFilter(toneShader);
        filterChain.addFilter(highlightShadowShader);
        filterChain.addFilter(sharpenShader);
        filterChain.addFilter(new BaseFilter());

        // The masked chain mirrors the global order: colour, then highlights/shadows, then
        // sharpening, then a plain BaseFilter.
        secondGroup=new FilterChain();
        secondGroup.addFilter(pairAdjustShader);
        secondGroup.addFilter(pairHighlightShadowShader);
        secondGroup.addFilter(pairSharpenShader);
        secondGroup.addFilter(new BaseFilter());
    }


    public void setValue(String param,int value){

        values.put(param,value);
        // Storing before applying keeps the map in step with the shaders. No render is requested,
        // so the caller must trigger one.
        applyParam(param,value,false);

    }

    public int getValue(String param){

        // Absent keys read as 0, the value a reset pushes.
        if(!values.containsKey(param)){
            return 0;
        }
        return values.get(param);
    }

    public Map<String, Integer> getValues() {
        return values!=null?new HashMap<>(values):null;
    }

    public void setValues(Map<String, Integer> data) {
        // Zeroing first, with resetting set, clears both halves of every stored pair, so scopes
        // missing from the new map fall back to 0.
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
    public void setGlContext(GlContextHolder holder) {
        // The second renderer receives the same holder that is passed to the base processor.
        super.setGlContext(holder);
        if(secondRenderer!=null){
            secondRenderer.setGlContext(holder);
        }
    }

    @Override
    public boolean hasEffect() {
        // Scoped or global keys stored with 0 still count as an effect.
        return values!=null && !values.isEmpty();
    }

    @Override
    public void showOriginal(boolean notify) {
        super.showOriginal(notify);
        // notify also serves as the reset flag. true zeroes every shader for the original view,
        // false restores the stored values, and no render is requested here.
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
