/*
 * Base for the text-editor panels. It keeps the hosting activity, the panel's style key and the
 * cached container, and it obtains the activity-scoped FeatureViewModel and TextViewModel that the
 * panels and the editor fragment share. It also records observers so they can be removed as a
 * group. The constructor calls the subclass setup, where each panel picks the view models it
 * needs. attachView later builds or re-adds the panel's view, and release is called when the
 * fragment tears the panels down.
 */
package app.textedit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.jalsario.video.app.VideoApplication;

import java.util.ArrayList;
import java.util.List;

import app.frame.data.FeatureViewModel;
import makeup.text.TextViewModel;

public abstract class StylePanel implements View.OnClickListener {
    ComponentActivity activity;
    FeatureViewModel viewModel;
    TextViewModel editorViewModel;
    String styleKey;
    ViewGroup container;
    // What removes each observer that observe registered.
    private final List<Runnable> observers = new ArrayList<>();

    protected StylePanel(ComponentActivity activity,String styleKey){
        this.activity=activity;
        this.styleKey=styleKey;
        // setup runs before any subclass field initializers, so it can rely only on activity and
        // styleKey.
        setup();
    }

    protected Context getContext(){
        if(activity!=null) {
            return activity.getApplicationContext();
        } else {
            return VideoApplication.getInstance();
        }
    }

    /**
     * ViewModelProvider returns the same instance per activity and class, so all panels built on
     * one activity read and write one FeatureViewModel.
     */
    protected void initViewModel() {
        this.viewModel=new ViewModelProvider(activity,new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
    }

    protected void initEditorViewModel(){
        this.editorViewModel=new ViewModelProvider(activity,new ViewModelProvider.NewInstanceFactory()).get(TextViewModel.class);
    }

    /** Observes data for as long as the activity lives, or until removeObservers. */
    protected <T> void observe(LiveData<T> data, Observer<T> observer) {
        data.observe(activity, observer);
        // The removal is stored as a Runnable, so the generic LiveData and Observer types need not
        // be kept.
        observers.add(() -> data.removeObserver(observer));
    }

    /** Removes the observers that observe registered, so a released panel no longer follows its data. */
    void removeObservers() {
        for (Runnable remove : observers) {
            remove.run();
        }
        // Clearing the list makes a second call do nothing.
        observers.clear();
    }

    protected abstract void attachView(ViewGroup parent);
    protected abstract void setup();
    public abstract void release();
}
