/*
 * Holds three ImportanceStorage instances created by StorageFactory and keyed 1, 2 and 3, and
 * routes collected logs to the one matching their importance. Every load method walks the storages
 * in insertion order (1, then 2, then 3), appending each storage's results and, where a count is
 * given, asking later storages only for what is still missing. Load methods return null rather
 * than an empty list when nothing was found. After a successful upload the plan decides which
 * storages delete what was sent.
 */
package com.iflytek.statssdk.control;

import android.content.Context;

import com.iflytek.statssdk.util.DebugLog;
import com.iflytek.statssdk.device.NetworkUtils;
import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.storage.importance.ImportanceStorage;
import com.iflytek.statssdk.storage.importance.ImportanceStorageImpl;
import com.iflytek.statssdk.storage.importance.StorageFactory;
import com.iflytek.statssdk.storage.importance.TimedStorage;
import com.iflytek.statssdk.upload.UploadPlan;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class StorageController {
	/**
	 * Used only for the metered-network check in loadNetworkLogs.
	 */
	private Context context;
	// storages keyed by importance level 1..3
    private Map<Integer,ImportanceStorage>  storages=new LinkedHashMap<Integer,ImportanceStorage>(3);

    StorageController(Context context) {
        this.context = context;
        ImportanceStorageImpl importantStorage=StorageFactory.getStorage(1);
        storages.put(1,importantStorage);
        ImportanceStorageImpl normalStorage=StorageFactory.getStorage(2);
        storages.put(2,normalStorage);
        ImportanceStorageImpl lowStorage=StorageFactory.getStorage(3);
        storages.put(3,lowStorage);
    }
    
    /**
     * An importance with no storage stores nothing and returns 0; otherwise the result is the
     * total across all storages after adding, not just the new logs.
     */
    final int collectLog(String eventType, int importance, List<LogEntity> logEntities) {
        ImportanceStorage importanceStorage = storages.get(importance);
        if (importanceStorage == null) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.error("LogStorageController", "can not find importanceStorageImpl for importance:" + importance);
            }
            return 0;
        }
        importanceStorage.collectLogs(eventType, logEntities);
        int logCount = getTotalLogCount();
        if (DebugLog.isDebugEnabled()) {
            DebugLog.info("LogStorageController", "after collectLog, total count is " + logCount);
        }
        return logCount;
    }
    
    final int getTotalLogCount(){
    	int total=0;
    	for(Map.Entry<Integer,ImportanceStorage> e: storages.entrySet()){
    		total=e.getValue().getLogCount()+total;
    	}
    	return total;
    }
    
    /**
     * Only storages that implement TimedStorage are cleaned; the others are skipped.
     */
    final void cleanUpTimedStorages() {
        if (storages == null || storages.isEmpty()) {
            return;
        }
        for (ImportanceStorage storage : storages.values()) {
            if (storage != null && storage instanceof TimedStorage) {
            	((TimedStorage) storage).cleanUp();
            }
        }
    }
    
    /**
     * Asks each storage for storage type 1 filtered to rate 1. Example with count 50: if storage 1
     * returns 30, storage 2 is asked for 20.
     */
    final List<LogEntity> loadNormalLogs(int count) {
        List<LogEntity> nomalLogs=null;
        int[] storageTypes = {1};
        Set<Integer> rateFilter=new HashSet<Integer>(1);
        rateFilter.add(1);
        for (ImportanceStorage storage : storages.values()) {
            for (int storageType : storageTypes) {
                // The count passed on is the request minus everything already returned by earlier
                // storages.
                List<LogEntity> importanceNormalLogs = storage.loadLogs(storageType, rateFilter, count);
                if (importanceNormalLogs != null && !importanceNormalLogs.isEmpty()) {
                	if (nomalLogs == null) {
                		nomalLogs = new ArrayList<LogEntity>();
                	}
                	nomalLogs.addAll(importanceNormalLogs);
                    count =count - importanceNormalLogs.size();
                    if (count <= 0) {
                        break;
                    }
                }
            }
        }
        return nomalLogs;
    }
    
    final List<LogEntity> loadNetworkLogs(int count) {
        // On a metered network only rate 2 is loaded. Otherwise rate 3 is included as well.
        boolean metered = NetworkUtils.isMeteredNetwork(this.context);
        List<LogEntity> networkLogs=null;
        Set<Integer> rateFilter=new HashSet<Integer>(2);
        rateFilter.add(2);
        if (!metered) {
        	rateFilter.add(3);
        }
        int[] storageTypes = {1};
        for (ImportanceStorage storage : storages.values()) {
            for (int storageType : storageTypes) {
                // Same remaining-count bookkeeping as loadNormalLogs, with the rate filter chosen
                // above.
                List<LogEntity> importanceNetworkLogs = storage.loadLogs(storageType, rateFilter, count);
                if (importanceNetworkLogs != null && !importanceNetworkLogs.isEmpty()) {
                	if (networkLogs == null) {
                		networkLogs = new ArrayList<LogEntity>();
                	}
                	networkLogs.addAll(importanceNetworkLogs);
                    count = count - importanceNetworkLogs.size();
                    if (count <= 0) {
                        break;
                    }
                }
            }
        }
        return networkLogs;
    }

    /**
     * Collects whatever each storage returns for type 2 with no filter and -1 as the count, with
     * no limit applied here.
     */
    final List<LogEntity> loadRealTimeLogs() {
        List<LogEntity> realTimeLogs=null;
        for (ImportanceStorage storage : storages.values()) {
          List<LogEntity> importanceRealTimeLogs=  storage.loadLogs(2, null, -1);
          if (importanceRealTimeLogs != null && !importanceRealTimeLogs.isEmpty()) {
        	  if(realTimeLogs==null){
        		  realTimeLogs=new ArrayList<LogEntity>();
        	  }
        	  realTimeLogs.addAll(importanceRealTimeLogs);
          }
        }
        return realTimeLogs;
    }
    
    /**
     * The remaining count shrinks with each storage's results, and the loop stops once it reaches
     * zero or below.
     */
    final List<LogEntity> loadLogsByType(String controlCode, int count) {
        List<LogEntity> logsForControlCode = null;
        for (ImportanceStorage storage : storages.values()) {
            List<LogEntity> importanceLogsForType = storage.loadLogsByType(controlCode, count);
            if (importanceLogsForType != null && !importanceLogsForType.isEmpty()) {
            	if (logsForControlCode == null) {
            		logsForControlCode = new ArrayList<LogEntity>();
            	}
                logsForControlCode.addAll(importanceLogsForType);
                count =count - importanceLogsForType.size();
                if (count <= 0) {
                    break;
                }
            }
        }
        return logsForControlCode;
    }
    
    /**
     * Passes the set {1} as the filter to loadLogsBySet.
     */
    final List<LogEntity> loadImportanceOneLogs(int count) {
        Set<Integer> timelies=new HashSet<Integer>(1);
        timelies.add(1);
        return loadLogsBySet(timelies,count);
    }
    
    final List<LogEntity> loadAnyLogs(int count) {
        return loadLogsBySet(null, count);
    }
    
    /**
     * Loads type 5 from each storage; a null set passes no filter. The loop stops as soon as the
     * remaining count reaches zero or below.
     */
    private List<LogEntity> loadLogsBySet(Set<Integer> timelies, int count) {
    	List<LogEntity> logs=null;
        for (ImportanceStorage storage : storages.values()) {
            List<LogEntity> importanceLogs = storage.loadLogs(5,timelies, count);
            if (importanceLogs != null && !importanceLogs.isEmpty()) {
            	if (logs == null) {
            		logs = new ArrayList<LogEntity>();
            	}
            	logs.addAll(importanceLogs);
                count = count - importanceLogs.size();
                if (count <= 0) {
                    break;
                }
            }
        }
        return logs;
    }

    /**
     * Nothing is removed after a failed upload, so those logs can be loaded again. On success,
     * storage 1 deletes by the plan's ids and storage 3 by its latest-time entries, each only when
     * that part of the plan is non-empty; storage 2 is never cleaned here.
     */
    final void handleUploadEnd(boolean isUploadSuccess,UploadPlan uploadPlan) {
    	if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("LogStorageController", "handleUploadEnd(), isUploadSuccess is " + isUploadSuccess);
        }
    	if(isUploadSuccess){
	        if (uploadPlan!= null) {
	          if(!uploadPlan.idsByType.isEmpty()){
	        	  storages.get(1).removeUploadedLogs(uploadPlan);
	          }
	          if(!uploadPlan.latestTimeByType.isEmpty()){
	        	  storages.get(3).removeUploadedLogs(uploadPlan);
	          }
	        }
    	}
    }
}
