/*
 * Fans SDK notifications out to in-process listeners and to Android broadcasts. Messages created
 * by the notify methods are kept in a bounded list so they can be replayed. Status changes arrive
 * from the DependencyManager singleton as integer dependencies and are mapped to SdkStatus values.
 * Listener callbacks are posted to the main looper over a snapshot of the listener set, while
 * broadcasts go out directly on the calling thread. Replays take the same paths with isNew false.
 */
package com.almefen.bluloc.sdk.gateway;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.almefen.bluloc.sdk.BlulocApi;
import com.almefen.bluloc.sdk.services.core.BackgroundService;
import com.almefen.matooi.client.queue.dependencies.DependencyManager;
import com.almefen.matooi.client.queue.dependencies.IDependencyChangedListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Gateway implements IDependencyChangedListener {

    private static final String TAG = Gateway.class.getSimpleName();

    /**
     * Define how many messages we will save
     */
    private static final int LAST_MESSAGE_QUEUE_SIZE = 30;

    /**
     * Created in the constructor and also used as the lock for adding, removing and snapshotting
     * listeners. Being a set, registering the same listener twice has no effect.
     */
    private Set<IGatewayListener> listeners = null;

    /**
     * Every callback runs on the main thread. isNew is false when the event is a replay from
     * resendCurrentMessages or resendCurrentState.
     */
    public interface IGatewayListener {

        void onMessage(BlulocApi blulocApi, Message message, boolean isNew);
        void onStatusGained(BlulocApi blulocApi, SdkStatus status, boolean isNew);
        void onStatusRevoked(BlulocApi blulocApi, SdkStatus status, boolean isNew);

    }

    public void addListener(IGatewayListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(IGatewayListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public enum MessageType implements Serializable{
        INFO, WARNING, ERROR
    }

    private BlulocApi blulocApi;
    private Context  context;

    /**
     * Registers this instance with the DependencyManager singleton, so dependency changes reach
     * onConnectionDependenciesAdded and onConnectionDependenciesRemoved from then on.
     */
    public Gateway(Context context, BlulocApi blulocApi){
        this.listeners = new HashSet<>();
        this.blulocApi = blulocApi;
        this.context = context;
        DependencyManager.getInstance().addDependenciesChangedListener(this);
    }

    /**
     * Holds up to <code>LAST_MESSAGE_QUEUE_SIZE</code> messages received
     */
    private final List<Message> lastMessages = new ArrayList<>(LAST_MESSAGE_QUEUE_SIZE);

    public void notifyWarning(ResponseCode responseCode, String message){
        notifyWarning(responseCode, message, null);
    }

    public void notifyWarning(ResponseCode responseCode, String message, Serializable data){
        final Message m = new Message(MessageType.WARNING, responseCode, message, data);
        notifyMessage(m, true);
    }

    public void notifyInfo(ResponseCode responseCode, String message){
        notifyInfo(responseCode, message, null);
    }

    public void notifyInfo(ResponseCode responseCode, String message, Serializable data){
        final Message m = new Message(MessageType.INFO, responseCode, message, data);
        notifyMessage(m, true);
    }

    public void notifyFailure(ResponseCode responseCode, String message){
        notifyFailure(responseCode, message, null);
    }

    public void notifyFailure(ResponseCode responseCode, String message, Serializable data){
        final Message m = new Message(MessageType.ERROR, responseCode, message, data);
        notifyMessage(m, true);
    }



    /**
     * Replays the stored messages with isNew false and without saving them again. The lock is held
     * only while posting and broadcasting, since listener callbacks run later.
     */
    public void resendCurrentMessages(){
        synchronized (lastMessages){
            for(Message message : lastMessages){
                notifyMessage(message, false);
            }
        }
    }

    public void clearMessages(){
        lastMessages.clear();
    }

    /**
     * New messages are stored before delivery, so a listener that reacts by calling
     * resendCurrentMessages also sees this one.
     */
    private void notifyMessage(final Message message, boolean save){
        if(save) {
            saveMessage(message);
        }
        notifyMessageOnListeners(message, save);
        notifyMessageOnBroadcasts(message, save);
    }

    /**
     * Skips messages equal to one already stored (Lombok equality, createdAt included), then trims
     * the oldest. The 31st distinct message evicts index 0.
     */
    private void saveMessage(Message message){
        synchronized (lastMessages) {
            if (!lastMessages.contains(message)) {
                lastMessages.add(message);
            }
            if (lastMessages.size() > LAST_MESSAGE_QUEUE_SIZE) {
                lastMessages.remove(0);
            }
        }
    }

    private void notifyMessageOnBroadcasts(final Message message, boolean isNew){
        context.sendBroadcast(new MessageIntent(message, isNew));
    }

    /**
     * Snapshots the listeners on the main thread so a callback can add or remove listeners without
     * disturbing the loop.
     */
    private void notifyMessageOnListeners(final Message message, final boolean isNew){

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Set<IGatewayListener> listenersCopy;
                synchronized (listeners) {
                    listenersCopy = new HashSet<IGatewayListener>(listeners);
                }
                for(IGatewayListener listener : listenersCopy){
                    // Let the listener handle everything else
                    listener.onMessage(blulocApi, message, isNew);
                }
            }
        });
    }

    private void notifyStatusOnBroadcasts(Integer dependency, boolean gained, boolean isNew){
        context.sendBroadcast(new StatusIntent(SdkStatus.valueOf(dependency), gained, isNew));
    }

    /**
     * SdkStatus.valueOf clamps the dependency, so an unknown integer maps to Unknown or Scanning
     * rather than throwing.
     */
    private void notifyStatusOnListeners(final Integer dependency, final boolean gained, final boolean isNew){
        runOnMainThread(new Runnable() {
            @Override
            public void run() {

                Set<IGatewayListener> listenersCopy;
                synchronized (listeners) {
                    listenersCopy = new HashSet<IGatewayListener>(listeners);
                }

                for(IGatewayListener listener : listenersCopy){
                    if (gained) {
                        listener.onStatusGained(blulocApi, SdkStatus.valueOf(dependency), isNew);
                    } else {
                        // Logs the listener's class name at error level before each revoke
                        // callback.
                        Log.e(TAG, listener.getClass().getSimpleName());
                        listener.onStatusRevoked(blulocApi, SdkStatus.valueOf(dependency), isNew);
                    }
                }
            }
        });
    }

    /**
     * Replays each currently fulfilled dependency as a gained status with isNew false. Removed
     * dependencies are not replayed.
     */
    public void resendCurrentState() {
        for (Integer state : DependencyManager.getInstance().getFullfiledConnectionDependencies()) {
            onConnectionDependenciesAdded(state, false);
        }
    }

    @Override
    public void onConnectionDependenciesAdded(Integer dependency, boolean isNew) {
        Log.d(BackgroundService.TAG, "gateway -> " + SdkStatus.valueOf(dependency) + ": " + true);
        notifyStatusOnListeners(dependency, true, isNew);
        notifyStatusOnBroadcasts(dependency, true, isNew);
    }

    @Override
    public void onConnectionDependenciesRemoved(Integer dependency, boolean isNew) {
        Log.d(BackgroundService.TAG, "gateway -> " + SdkStatus.valueOf(dependency) + ": " + false);
        notifyStatusOnListeners(dependency, false, isNew);
        notifyStatusOnBroadcasts(dependency, false, isNew);
    }

    /**
     * Creates a Handler on the main looper for each call. The runnable is always queued, even when
     * the caller is already on the main thread.
     */
    private void runOnMainThread(Runnable run){
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(run);
    }
}
