/*
 * Keeps one shared NetworkSampler running while any caller holds a start, and reposts each traffic
 * snapshot it yields as an ItemHolder event on the default EventBus. Callers must pair start with
 * stop: the first start launches the sampler and attaches the listener, and the matching last stop
 * halts it. Slow and recover events from the bus switch the sample period to a fixed long value
 * and back, with savedSamplePeriod as the shared state between them.
 */
package smart.booster.antivirus.manager;

import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.model.holder.RecoverFrequencyHolder;
import smart.booster.antivirus.model.holder.SlowFrequencyHolder;
import smart.booster.antivirus.model.holder.ItemHolder;
import smart.booster.antivirus.model.pojo.TrafficSnapshot;
import smart.booster.antivirus.monitor.NetworkSampler;

/**
 * Reference-counted owner of a single shared sampler; forwards each sample on the event bus.
 */
public class SampleManager {
    private static SampleManager instance;

    private NetworkSampler sampler;
    /**
     * Period that restoreFrequency puts back; it is reset to 0 after use, so a value of 0 means
     * nothing is saved.
     */
    private long savedSamplePeriod = 3000;
    /**
     * Counts start calls not yet matched by stop.
     */
    private AtomicInteger refCount = new AtomicInteger(0);
    private SamplerListener listener = new SamplerListener();

    private SampleManager() {
        this.sampler = new NetworkSampler("single-sampler");
        refCount.set(0);
        // Registering here lets the onEventAsync handlers receive slow and recover events;
        // finalize unregisters.
        EventBus.getDefault().register(this);
    }

    public static SampleManager instance() {
        if (null == instance) {
            synchronized (SampleManager.class) {
                if (null == instance) {
                    instance = new SampleManager();
                }
            }
        }
        return instance;
    }

    private void log(String msg) {
        Logger.d("sample-manager", msg);
    }

    private void postSample(TrafficSnapshot stats) {
        EventBus.getDefault().post(new ItemHolder(stats));
    }

    private void startSampling() {
        sampler.start();
        sampler.addListener(listener);
    }

    private void stopSampling() {
        sampler.stop();
        sampler.removeListener(listener);
    }

    public synchronized void start() {
        if (0 == refCount.get()) {
            startSampling();
            log("start sampler!");
        } else {
            log("already started!");
        }

        // Incremented after the check, so only the call that sees 0 starts sampling; two starts
        // leave the count at 2.
        refCount.getAndIncrement();
    }

    public synchronized void stop() {
        // Decrementing first means that from a count of 2, one stop leaves 1 and the sampler
        // running, and the second stop reaches 0 and halts it.
        if (0 == refCount.decrementAndGet()) {
            stopSampling();
            log("stop sampler");
        } else {
            log("already stopped!");
        }
    }

    private void slowDown() {
        if (sampler.getSamplePeriod() != 30 * 60 * 1000) {
            savedSamplePeriod = sampler.getSamplePeriod();
        }
        // Saves the current period first, unless already slowed, so restoreFrequency can put it
        // back; 30 * 60 * 1000 gives a period of 1,800,000.
        sampler.setSamplePeriod(30 * 60 * 1000);
        log("slow frequency!");
    }

    private void restoreFrequency() {
        // A second recover event without a slowDown in between finds 0 here and leaves the period
        // unchanged.
        if (savedSamplePeriod > 0) {
            sampler.setSamplePeriod(savedSamplePeriod);
            savedSamplePeriod = 0;
        }

        log("recover frequency!");
    }

    /**
     * EventBus calls onEventAsync handlers on a background thread, outside the lock that start and
     * stop use.
     */
    public void onEventAsync(SlowFrequencyHolder event) {
        slowDown();
    }

    public void  onEventAsync(RecoverFrequencyHolder event) {
        restoreFrequency();
    }

    class SamplerListener implements smart.booster.antivirus.listener.DataListener {
        @Override
        public void updateData(TrafficSnapshot stats) {
            postSample(stats);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault().unregister(this);
    }
}
