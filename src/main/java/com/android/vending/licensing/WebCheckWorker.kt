/*
 * Runs a background license check through WorkManager. startWorker packs a response code, signed
 * data, signature, package name and version code into the work's input Data under the companion's
 * private keys, enqueues it as unique work and returns LiveData for observing that request. doWork
 * later reads the same keys back, wraps them in a LicenseRequest and sends it through
 * WebApi.LicenseApi.process, and the work succeeds only when LicenseVerifier.verify accepts the
 * processed reply. isCouponAvailable is a separate check combining LicenseVerifier eligibility
 * with TmLicensing availability.
 */
package com.android.vending.licensing

import android.app.Application
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import api.WebApi

import com.tortafen.model.LicenseRequest

import license.LicenseVerifier

import tm.TmLicensing

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WebCheckWorker constructor(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    companion object {

        fun isCouponAvailable(context: Context): Boolean {

            // True only when both checks pass; because of &&, TmLicensing is not consulted when
            // isEligible returns false.
            return LicenseVerifier()
                .isEligible(context) && TmLicensing.getInstance().isAvailable(context)
        }

        fun startWorker(
            context: Context,
            responseCode: Int,
            singedData: String,
            signature: String,
            packageName: String,
            versionCode: String
        ): LiveData<WorkInfo> {

            val data = Data.Builder()
                .putInt(DATA_RESPONSE_CODE, responseCode)
                .putString(DATA_SIGNED_DATA, singedData)
                .putString(DATA_SIGNATURE, signature)
                .putString(DATA_PACKAGE_NAME, packageName)
                .putString(DATA_VERSION_CODE, versionCode)
                .build()
            val request: OneTimeWorkRequest =
                OneTimeWorkRequest.Builder(WebCheckWorker::class.java)
                    .setInputData(data)
                    .build()

            // With KEEP, a call made while earlier work under the same class-name key is still
            // unfinished leaves that work in place and does not run this request.
            WorkManager.getInstance(context)
                .enqueueUniqueWork(
                    WebCheckWorker::class.java.simpleName,
                    ExistingWorkPolicy.KEEP,
                    request
                )
            return WorkManager.getInstance(context).getWorkInfoByIdLiveData(request.id)
        }

        fun startWorkerForStd(application: Application): LiveData<WorkInfo> {

            // Passes response code 0, empty signed data and signature, and a fixed version code
            // string; the empty strings are non-null, so doWork's null checks let them through.
            return startWorker(
                application,
                0,
                "",
                "",
                application.packageName,
                "728"
            )
        }

        private const val DATA_RESPONSE_CODE = "repCo"
        private const val DATA_SIGNED_DATA = "sDt"
        private const val DATA_SIGNATURE = "sig"
        private const val DATA_PACKAGE_NAME = "pkg"
        private const val DATA_VERSION_CODE = "vc"
        private const val DATA_TYPE = "tp"

        /**
         * doWork switches to this shared pool, so the network call and verification run off the
         * main thread.
         */
        private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
    }

    override suspend fun doWork(): Result = withContext(defaultDispatcher) {

        try {

            // A missing response code reads as 0, while any missing string below ends the work
            // with failure before a request is built.
            val responseCode =
                inputData.getInt(DATA_RESPONSE_CODE, 0)
            val signedDate = inputData.getString(DATA_SIGNED_DATA)
                ?: return@withContext Result.failure()
            val signature = inputData.getString(DATA_SIGNATURE)
                ?: return@withContext Result.failure()
            val packageName = inputData.getString(DATA_PACKAGE_NAME)
                ?: return@withContext Result.failure()
            val versionCode = inputData.getString(DATA_VERSION_CODE)
                ?: return@withContext Result.failure()

            val request =
                LicenseRequest(
                    LicenseRequest.Payload(
                        responseCode,
                        signedDate,
                        signature,
                        packageName,
                        versionCode
                    )
                )
            // Any exception from the request or the verification is caught below, printed and
            // turned into failure, so a thrown error ends the work without a retry.
            val processed =
                WebApi.LicenseApi.process(applicationContext, request)

            // Only a reply that verify accepts marks the work successful; every other outcome is
            // failure.
            if (LicenseVerifier()
                    .verify(applicationContext, processed)
            ) {
                Result.success()
            } else {
                Result.failure()
            }
        } catch (ex: Exception) {

            ex.printStackTrace()
            Result.failure()
        }
    }
}
