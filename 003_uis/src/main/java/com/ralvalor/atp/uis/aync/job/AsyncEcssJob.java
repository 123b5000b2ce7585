/*
 * Quartz job that syncs ec info and then the person info of each ec code through the
 * ResourceManageCenter's ECSS sync operator. schedule builds the job, stores the
 * ResourceManageCenter and an ec code list in its JobDataMap, and starts a repeating trigger. At
 * each firing Quartz creates a new instance and calls execute, which reads the
 * ResourceManageCenter back from that map. Every log line in execute uses -1 as the log index.
 */
package com.ralvalor.atp.uis.aync.job;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.atp.uis.resource.datacenter.DataCenter;
import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsyncEcssJob implements Job {

    private static Logger logger = LoggerFactory.getLogger(AsyncEcssJob.class);

    public String getClassName(){
        return "AsyncEcssPersonJob";
    }

    public void execute(JobExecutionContext context) {
        String logFlag = (getClassName()+".execute");
        logger.info("[lid:{}][{}] ecss sync job start", -1L, logFlag);
        // The ResourceManageCenter must come from the JobDataMap filled by schedule, because
        // Quartz builds each job instance through its no-argument constructor.
        ResourceManageCenter rmc = (ResourceManageCenter)context.getJobDetail().getJobDataMap().get("rmc");
        // The last stored "ecChange" update status is passed to ecSync; a failed ec sync is only
        // logged and doesn't stop the person sync below.
        long localEcUpdateStatus = rmc.getEcssSyncOperator().queryLastUpdateStatus(-1L, "ecChange",null);
        boolean flag = rmc.getEcssSyncOperator().ecSync(-1L,localEcUpdateStatus);
        if (flag){
            logger.info("[lid:{}][{}] ecss ec info sync success", -1L, logFlag);
        } else {
            logger.info("[lid:{}][{}] ecss ec info sync fail", -1L, logFlag);
        }
        // Ec codes are read from the database on every run, not from the "ecCodes" map entry; each
        // code gets its own "personChange" status and person sync, and one failure doesn't stop
        // the rest.
        List<String> ecCodes = DataCenter.getInstance().getReadDb().queryAllEcCode(-1L);
        if (ecCodes != null){
            for (String ecCode : ecCodes){
                long localPersonUpdateStatus = rmc.getEcssSyncOperator().queryLastUpdateStatus(-1L, "personChange",ecCode);
                flag = rmc.getEcssSyncOperator().personInfoSync(-1L,ecCode,localPersonUpdateStatus);
                if (flag){
                    logger.info("[lid:{}][{}] ecss person of ec_code:{} sync success", -1L, logFlag,ecCode);
                } else {
                    logger.info("[lid:{}][{}] ecss person of ec_code:{} sync fail", -1L, logFlag,ecCode);
                }
            }
        }
        logger.info("[lid:{}][{}] ecss sync job end", -1L, logFlag);
    }

    public void schedule(long logIndex,ResourceManageCenter rmc,List<String> ecCodes,int interval){
        String logFlag = (getClassName()+".schedule");
        try {
            // The factory hands back the same named scheduler on later calls, so calling schedule
            // twice hits the fixed SyncJob/SyncGroup key again; Quartz then throws
            // ObjectAlreadyExistsException, which is caught and logged below.
            Scheduler scheduler = new StdSchedulerFactory().getScheduler();
            JobKey jobKey = new JobKey("SyncJob", "SyncGroup");
            JobDetail jobDetail = JobBuilder.newJob(AsyncEcssJob.class).withIdentity(jobKey).build();
            jobDetail.getJobDataMap().put("rmc" , rmc);
            List<String> deployEcCodes =  DataCenter.getInstance().getReadDb().queryAllSyncEcCode(logIndex);
            logger.info("[lid:{}][{}] schedule deployEcCodes is {}", logIndex, logFlag,JSONObject.toJSONString(deployEcCodes));
            // The ecCodes parameter is replaced by queryAllSyncEcCode's list, or by an empty list
            // when that returns null.
            ecCodes = (null != deployEcCodes)?deployEcCodes:new ArrayList<>();
            jobDetail.getJobDataMap().put("ecCodes" , ecCodes);
            // The first firing comes interval seconds from now, then one every interval seconds
            // forever; for example, interval 60 starts 60000 ms later. interval * 1000 is computed
            // in int, so values above 2147483 overflow.
            Trigger trigger = TriggerBuilder.newTrigger().withIdentity("SyncJob", "SyncGroup").startAt(new Date(System.currentTimeMillis() + interval * 1000)).
                    withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds(interval).repeatForever()).build();
            scheduler.scheduleJob(jobDetail, trigger);
            scheduler.start();
        }catch (SchedulerException e){
            logger.error("[lid:{}][{}] start schedule fail, detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        }
    }

}
