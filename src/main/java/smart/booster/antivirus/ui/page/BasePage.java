/*
 * Base for a screen section whose view tree is inflated from a layout resource in the constructor
 * and whose setup runs later on the UI thread. The constructor, or initLazy for lazily built
 * pages, adds a window-attach listener and schedules doInit through TaskScheduler. Attaching the
 * root view to a window registers the page with the default EventBus, and detaching unregisters
 * it, so onEventAsync only receives BasePageEvent posts while the view is attached.
 */
package smart.booster.antivirus.ui.page;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import smart.booster.antivirus.model.holder.BasePageEvent;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.util.StackTraceUtil;

abstract public class BasePage{
    /**
     * Changed only by becomeVisible and becomeInVisible, separately from the attach-driven onShown
     * and onHide.
     */
    protected boolean visible = false;
    private ViewGroup rootView;
    private int layoutResId;
    /**
     * Becomes true inside the scheduled task after doInit returns, not when setUpListeners is
     * called.
     */
    private boolean initialized;
    protected WeakReference<Activity> activityRef;

    /**
     * @param lazyInit when true, listeners and {@link #doInit()} wait until {@link #initLazy()} is called
     */
    public BasePage(Activity activity, int layoutResId, boolean lazyInit){
        super();
        this.activityRef = new WeakReference<Activity>(activity);
        this.layoutResId = layoutResId;
        // The layout is inflated with a null parent, so the root is not attached here; the
        // activity argument is still strongly held at this point, so get() is non-null.
        this.rootView = (ViewGroup)this.activityRef.get().getLayoutInflater().inflate(this.layoutResId, null);
        if(!lazyInit) {
            setUpListeners();
        }
        Logger.d("memory_detect", this.getClass().getName() + "-"+StackTraceUtil._FUNC_());
    }

    public View getView() {
        return this.rootView;
    }

    public View findViewById(int id){
        return this.rootView.findViewById(id);
    }

    /**
     * An id that is not in the inflated layout makes findViewById return null, and this call then
     * throws NullPointerException.
     */
    public void bindClick(int id, View.OnClickListener listener){
        this.findViewById(id).setOnClickListener(listener);
    }

    public void bindClicks(int[] ids, View.OnClickListener listener){
        for(int id : ids){
            bindClick(id, listener);
        }
    }

    /**
     * The cast is unchecked, so a mismatched view type surfaces as ClassCastException where the
     * caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    protected <T extends  View> T findViewById(Class<T> viewClass, int id){
        View view = this.findViewById(id);
        return view == null ? null : (T) view;
    }

    public boolean didInit() {
        return initialized;
    }

    public void initLazy() {
        if(!this.initialized) {
            this.setUpListeners();
        }
    }

    private void setUpListeners() {
        this.rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                BasePage.this.onShown();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                BasePage.this.onHide();
            }
        });
        // doInit is handed to TaskScheduler with a zero delay instead of being called directly
        // from the constructor.
        TaskScheduler.scheduleTaskOnUiThread(0L, new Runnable() {
            @Override
            public void run() {
                BasePage.this.doInit();
                BasePage.this.initialized = true;
            }
        });
    }

    @Override
    protected void finalize()
            throws Throwable{
        super.finalize();
        Logger.d("memory_detect", this.getClass().getName() + "-"+StackTraceUtil._FUNC_());
    }

    public boolean onBackPressed(){
        return false;
    }
    public void becomeVisible(){
        visible = true;
    }

    public void becomeInVisible(){
        visible = false;
    }

    public void onDestroy(){

    }

    abstract protected void doInit();

    protected void onShown() {
        // The isRegistered checks keep repeated attach or detach events harmless, since EventBus
        // rejects registering the same subscriber twice.
        if(!EventBus.getDefault().isRegistered(BasePage.this)) {
            EventBus.getDefault().register(BasePage.this);
        }
    }

    protected void onHide() {
        if(EventBus.getDefault().isRegistered(BasePage.this)) {
            EventBus.getDefault().unregister(BasePage.this);
        }
    }

    /**
     * Empty default; under EventBus naming, onEventAsync runs on a background thread, so overrides
     * must not touch views directly.
     */
    public void onEventAsync(BasePageEvent holder){

    }

    public void pageOnResume() {

    }

    public void pageOnPause() {

    }
}
