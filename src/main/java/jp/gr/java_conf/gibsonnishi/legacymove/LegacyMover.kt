/*
 * Runs a move of legacy recordings through a BaseMover chosen once at construction from the SDK
 * level and the legacy-storage flag, and republishes its progress as Rx streams. startMove
 * installs a callback that routes name, count and percent into subjects and processors, then
 * returns the mover's Single. Subscribing resets those streams; completion writes a result code
 * and, on Q and later, the collected recoverable exceptions. isMoving is true from subscription
 * until success or error. Byte callbacks are ignored here, so callers see progress only through
 * completePercent.
 */
package jp.gr.java_conf.gibsonnishi.legacymove

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.annotation.RequiresApi
import androidx.documentfile.provider.DocumentFile
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import jp.gr.java_conf.gibsonnishi.data.repository.exception.EditRecoverableSecurityException
import jp.gr.java_conf.gibsonnishi.data.repository.exception.RecoverableSecurityExceptions
import jp.gr.java_conf.gibsonnishi.helper.StorageAccess
import jp.gr.java_conf.gibsonnishi.log.Logger
import jp.gr.java_conf.gibsonnishi.entity.MediaEntity
import jp.gr.java_conf.gibsonnishi.data.mediastore.FileStorage
import jp.gr.java_conf.gibsonnishi.path.StorageVolumes

@Singleton
class LegacyMover @Inject constructor(
    private val context: Context,
    private val legacyMediaRepository: FileStorage,
) {
    /**
     * Fixed for the lifetime of this singleton; devices below Q use LegacyFileMover.
     */
    private val mover: BaseMover =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageLegacy()) {
                LegacyMoveR(context, legacyMediaRepository)
            } else {
                LegacyMoveR(context, legacyMediaRepository)
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Environment.isExternalStorageLegacy()) {
                LegacyMoveUseCase(context, legacyMediaRepository)
            } else {
                LegacyMoveQ(context, legacyMediaRepository)
            }
        } else {
            LegacyFileMover(context, legacyMediaRepository)
        }
    /**
     * Set when the move Single is subscribed and cleared after success or error.
     */
    var isMoving: Boolean = false
        private set

    /**
     * onProgress receives 0 on success and -2 on failure, not intermediate percentages; onError
     * receives any error from the move.
     */
    interface MoveListener {
        fun onError(error: Throwable)
        fun onProgress(progress: Int)
    }

    var listener: MoveListener? = null

    /**
     * One collection shared by all runs; each success passes this same instance to
     * exceptionProcessor.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private val recoverableExceptions =
        RecoverableSecurityExceptions("recoverable delete legacy location")

    /**
     * No initial value, so subscribers see a path only after reset or the first name.
     */
    private val pathSubject: BehaviorSubject<String> = BehaviorSubject.create()
    var pathStream: Observable<String> = pathSubject
        private set

    private val countSubject: BehaviorSubject<Int> = BehaviorSubject.createDefault(0)
    var countStream: Observable<Int> = countSubject
        private set

    /**
     * Starts at 0; onBackpressureLatest lets a slow consumer skip to the newest percentage, and
     * serialization makes emissions from different threads arrive one at a time.
     */
    private val completePercentProcessor: FlowableProcessor<Int> =
        BehaviorProcessor.createDefault(0).toSerialized()
    val completePercent: Flowable<Int> = completePercentProcessor.onBackpressureLatest()

    // Result codes: 1 = none, 0 = success, -2 = failure, -3 = I/O error, -1 = other error
    private val resultProcessor: FlowableProcessor<Int> = BehaviorProcessor.createDefault(1).toSerialized()
    val result: Flowable<Int> = resultProcessor

    private val exceptionProcessor: FlowableProcessor<RecoverableSecurityExceptions> =
        BehaviorProcessor.create<RecoverableSecurityExceptions>().toSerialized()
    val exceptions: Flowable<RecoverableSecurityExceptions> = exceptionProcessor

    /**
     * Puts every progress stream back to its idle value before a run; the exceptions stream is
     * left as it was.
     */
    private fun reset() {
        resultProcessor.onNext(1)
        pathSubject.onNext("")
        completePercentProcessor.onNext(0)
        countSubject.onNext(0)
    }

    /**
     * Resets only the result stream to 1, so a consumed outcome is not replayed to new
     * subscribers.
     */
    fun clearResult() {
        resultProcessor.onNext(1)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun delete(entity: MediaEntity): Single<String> = legacyMediaRepository.deleteAudio(entity)

    /**
     * True only when the tree resolves, passes the isDirectory() check, has getName() equal to the repository
     * directory name, and its last segment does not start with the relative path. A null last
     * segment counts as outside it.
     */
    fun isLegacyTree(documentTreeUri: Uri): Boolean {
        val directoryName = legacyMediaRepository.directoryName
        val documentFileTree = DocumentFile.fromTreeUri(context, documentTreeUri)
        return if (documentFileTree != null) {
            val isRelativePath = documentTreeUri.lastPathSegment?.startsWith(legacyMediaRepository.relativePath)
                ?: false
            documentFileTree.isDirectory && documentFileTree.name == directoryName && !isRelativePath
        } else {
            false
        }
    }

    /**
     * True only when the repository lists removable files, a secondary volume exists and access to
     * that volume is not yet granted; it is evaluated again on each subscription.
     */
    fun hasLegacyFiles(): Single<Boolean> = Single.create {
        val result = if (legacyMediaRepository.removableFiles.isNotEmpty()) {
            val secondaryVolume = StorageVolumes.getSecondaryVolume(context)
            if (secondaryVolume != null) {
                !StorageAccess.hasVolumeAccess(context, secondaryVolume)
            } else {
                false
            }
        } else {
            false
        }

        it.onSuccess(result)
    }

    fun startMove(): Single<Boolean> {
        // Assigned when startMove is called, not on subscription, so a later call replaces the
        // callback that an earlier Single from the same mover would use.
        mover.callback = object : BaseMover.MoveCallback {
            override fun onMovedBytes(movedBytes: Long) {
            }

            override fun onRecoverable(recoverable: EditRecoverableSecurityException) {
                // The Q check matches the API requirement on recoverableExceptions; on older
                // devices recoverable errors are dropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Logger.verbose("put")
                    recoverableExceptions.addEditException(recoverable)
                }
            }

            override fun onName(name: String) {
                pathSubject.onNext(name)
            }

            override fun onCount(count: Int) {
                countSubject.onNext(count)
            }

            override fun onPercent(percent: Int) {
                completePercentProcessor.onNext(percent)
            }

            override fun onTotalBytes(totalBytes: Long) {
            }
        }

        // doOnSubscribe runs before the mover starts, so the streams are reset before any progress
        // arrives.
        return mover.move()
            .doOnSubscribe {
                reset()
                isMoving = true
            }
            .doAfterSuccess {
                Logger.verbose("doAfterSuccess:$it")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) exceptionProcessor.onNext(recoverableExceptions)
                if (it) {
                    listener?.onProgress(0)
                    resultProcessor.onNext(0)
                } else {
                    listener?.onProgress(-2)
                    resultProcessor.onNext(-2)
                }
                isMoving = false
            }
            .doOnError {
                Logger.infoWithThrowable("doOnError", it)
                listener?.onError(it)
                // IOException maps to -3 and anything else to -1, following the result codes
                // above.
                if (it is IOException) {
                    resultProcessor.onNext(-3)
                } else {
                    resultProcessor.onNext(-1)
                }
                isMoving = false
            }
    }
}
