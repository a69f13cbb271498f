/*
 * Job scheduler entry point that hands the download work to DrmDownloadService by starting it with
 * the service start command.
 */
package com.welravel.skystore.core.controller.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.vo.client.enumeration.DrmDownloadServiceCommand;
import com.welravel.skystore.support.util.Log;

public class DrmDownloadJobService extends JobService {

    private static String LOG = "DrmDownloadJobService";

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(LOG, "onStartJob");
        DrmDownloadService.startService(this, NavigationController.getDrmDownloadServiceIntent(this, DrmDownloadServiceCommand.SERVICE_START));
        // Returning false reports the job as finished, as the work now runs in DrmDownloadService.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to reschedule the job if the system stops it early.
        Log.i(LOG, "onStopJob");
        return true;
    }
}
