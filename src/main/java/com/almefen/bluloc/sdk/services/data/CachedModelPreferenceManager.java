package com.almefen.bluloc.sdk.services.data;

import android.content.Context;

import com.almefen.bluloc.sdk.model.AbstractDataModel;
import com.almefen.bluloc.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Write-behind cache: reads are served from memory per database and model class, while saves and
 * deletes are queued and persisted by one background thread. The cached maps are concurrent, since
 * callers read them while that thread writes them.
 */
public class CachedModelPreferenceManager extends ModelPreferenceManager {

    private final Map<DatabaseKey, List<? extends AbstractDataModel>> toAdd = new HashMap<>();
    private final Map<DatabaseKey, List<? extends AbstractDataModel>> toRemove = new HashMap<>();
    private final Map<DatabaseKey, List<? extends AbstractDataModel>> queue = new HashMap<>();

    private final QueueProcessor queueProcessor = new QueueProcessor();
    private Map<DatabaseKey, Map<Class<? extends AbstractDataModel>, Map<String, AbstractDataModel>>> cache = new ConcurrentHashMap<>();

    public CachedModelPreferenceManager(Context context) {
        super(context);
        // The worker starts here and runs until interrupt is called.
        queueProcessor.start();
    }


    @Override
    public <T extends AbstractDataModel> Map<String, T> loadModels(String spherename, String appkey, Class<T> modelClass) {
        DatabaseKey databaseKey = new DatabaseKey(spherename, appkey);
        // Each database and class pair is read from storage once; later calls return the same
        // cached map.
        if (!cache.containsKey(databaseKey) || !cache.get(databaseKey).containsKey(modelClass)) {
            // Prepared first so the entry exists even when storage holds none of this class, or
            // when the stored models are subclasses filed under their own class.
            prepareCache(databaseKey, modelClass);
            cacheModels(databaseKey, super.loadModels(spherename, appkey, modelClass));
        }
        return (Map<String, T>) cache.get(databaseKey).get(modelClass);
    }


    @Override
    public <T extends AbstractDataModel> T loadModel(String spherename, String appkey, String href) {
        DatabaseKey databaseKey = new DatabaseKey(spherename, appkey);
        String modelKey = CommonUtils.getClassNameAndIdOfHref(href);
        // look the model up in the cached models of this database first
        if (cache.containsKey(databaseKey)) {
            // Checks every cached class of this database; a miss falls through to storage and the
            // result is cached.
            for (Map<String, AbstractDataModel> models : cache.get(databaseKey).values()) {
                if (models.containsKey(modelKey)) {
                    return (T) models.get(modelKey);
                }
            }
        }
        T model = (T) super.loadModel(spherename, appkey, href);
        if (model != null) {
            cacheModel(databaseKey, model);
        }
        return model;
    }

    @Override
    public <T extends AbstractDataModel> void saveModel(String spherename, String appkey, T model) {
        DatabaseKey databaseKey = new DatabaseKey(spherename, appkey);
        // The cache is updated at once, so loads see the model before the worker writes it.
        cacheModel(databaseKey, model);
        synchronized (toAdd) {
            if (!toAdd.containsKey(databaseKey)) {
                toAdd.put(databaseKey, new ArrayList<T>());
            }
            ((List) toAdd.get(databaseKey)).add(model);
        }
        synchronized (queueProcessor) {
            // notify must be called while holding the worker's monitor; it wakes the worker if it
            // is waiting.
            queueProcessor.notify();
        }
    }

    @Override
    public <T extends AbstractDataModel> T deleteModel(String spherename, String appkey, T model) {
        // The model stays in the cache until the worker handles the removal, so loads can still
        // return it until then. A save of it still waiting is dropped first, so it can't bring the
        // model back after the removal.
        DatabaseKey databaseKey = new DatabaseKey(spherename, appkey);
        String modelKey = CommonUtils.getClassNameAndIdOfHref(model.getHref());
        synchronized (toAdd) {
            if (toAdd.containsKey(databaseKey)) {
                Iterator<? extends AbstractDataModel> iter = toAdd.get(databaseKey).iterator();
                while (iter.hasNext()) {
                    if (CommonUtils.getClassNameAndIdOfHref(iter.next().getHref()).equals(modelKey)) {
                        iter.remove();
                    }
                }
            }
        }
        synchronized (toRemove) {
            if (!toRemove.containsKey(databaseKey)) {
                toRemove.put(databaseKey, new ArrayList<T>());
            }
            ((List) toRemove.get(databaseKey)).add(model);
        }
        synchronized (queueProcessor) {
            queueProcessor.notify();
        }
        return model;

    }

    /**
     * Method to delete all models of the given class
     */
    public <T extends AbstractDataModel> void deleteModels(String spherename, String appkey, Class<T> modelClass) {
        Map<String, T> models = loadModels(spherename, appkey, modelClass);
        // Iterates a copy because the worker thread removes entries from the cached map.
        Map<String, T> copy = new HashMap<>(models);
        for (T model : copy.values()) {
            deleteModel(spherename, appkey, model);
        }
    }


    private <T extends AbstractDataModel> void cacheModels(DatabaseKey databaseKey, Map<String, T> map) {
        Iterator<T> iter = map.values().iterator();
        while (iter.hasNext()) {
            T t = iter.next();
            if (t != null) {
                cacheModel(databaseKey, t);
            }
        }
    }

    private <T extends AbstractDataModel> void cacheModel(DatabaseKey databaseKey, T model) {
        prepareCache(databaseKey, (Class<T>) model.getClass()).put(CommonUtils.getClassNameAndIdOfHref(model.getHref()), model);
    }

    private synchronized <T extends AbstractDataModel> Map<String, T> prepareCache(DatabaseKey databaseKey, Class<T> modelClass) {
        if (!cache.containsKey(databaseKey)) {
            cache.put(databaseKey, new ConcurrentHashMap<Class<? extends AbstractDataModel>, Map<String, AbstractDataModel>>());
        }
        if (!cache.get(databaseKey).containsKey(modelClass)) {
            cache.get(databaseKey).put(modelClass, new ConcurrentHashMap<String, AbstractDataModel>());
        }
        return (Map<String, T>) cache.get(databaseKey).get(modelClass);
    }


    private class DatabaseKey {
        private String spherename, appkey;

        public DatabaseKey(String spherename, String appkey) {
            this.spherename = spherename;
            this.appkey = appkey;
        }

        @Override
        public boolean equals(Object o) {
            // equals and hashCode are both derived from the two names, so equal keys hash alike.
            return o instanceof DatabaseKey ? spherename.equals(((DatabaseKey) o).spherename) && appkey.equals(((DatabaseKey) o).appkey) : super.equals(o);
        }

        @Override
        public int hashCode() {
            return (spherename + appkey).hashCode();
        }
    }

    private class QueueProcessor extends Thread {
        private boolean finished = false;

        public QueueProcessor() {
            super("ModelSaver");
        }

        @Override
        public void run() {
            super.run();
            while (!finished) {
                synchronized (toRemove) {
                    synchronized (toAdd) {
                        // Pending saves are moved out under the lock, so callers are blocked only
                        // briefly and the disk writes below run outside it. It is taken together
                        // with the pending removals, so a removal queued after these saves waits
                        // for the next round.
                        queue.putAll(toAdd);
                        toAdd.clear();
                    }
                    // Within one round, removals run before saves.
                    for (DatabaseKey databaseKey : toRemove.keySet()) {
                        for (AbstractDataModel model : (List<AbstractDataModel>) toRemove.get(databaseKey)) {
                            String modelKey = CommonUtils.getClassNameAndIdOfHref(model.getHref());
                            cache.get(databaseKey).get(model.getClass()).remove(modelKey);
                            CachedModelPreferenceManager.super.deleteModel(databaseKey.spherename, databaseKey.appkey, model);
                        }
                    }
                    toRemove.clear();
                }

                for (DatabaseKey databaseKey : queue.keySet()) {
                    for (AbstractDataModel model : (List<AbstractDataModel>) queue.get(databaseKey)) {
                        String modelKey = CommonUtils.getClassNameAndIdOfHref(model.getHref());
                        cache.get(databaseKey).get(model.getClass()).put(modelKey, model);
                        CachedModelPreferenceManager.super.saveModel(databaseKey.spherename, databaseKey.appkey, model);
                    }
                }
                queue.clear();
                // Requests that arrived during the round are handled at once without waiting. The
                // check is made under the lock that the callers notify with, so no notify is lost.
                try {
                    synchronized (this) {
                        if (toAdd.size() == 0 && toRemove.size() == 0)
                            wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void interrupt() {
            // Setting finished and notifying lets the loop end; an InterruptedException from wait
            // is only printed, and the loop then checks finished.
            super.interrupt();
            finished = true;
            synchronized (this) {
                notify();
            }
        }
    }


}
