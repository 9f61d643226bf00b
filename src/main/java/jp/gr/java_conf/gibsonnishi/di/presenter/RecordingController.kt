/*
 * Runs one audio recording session at a time: start refuses while a previous session is still
 * subscribed, runs prepare, then runs a blocking read loop on a new thread. The loop copies
 * AudioRecord reads into the file writer until stop, an error or a failed reopen ends it. The
 * volatile state field's setter publishes each change to stateFlow and, through the handler, to
 * the listener. throwErrorCodeFor sends errors down both of those paths in the same way. Two
 * interval timers, started when recording begins or resumes and cleared on pause or finish, feed
 * elapsedTimeFlow and recordableTimeFlow. The loop's Int result decides on the main thread whether
 * the listener gets the content Uri and filePathFlow the saved path, or null and an empty string.
 */
package jp.gr.java_conf.gibsonnishi.di.presenter

import android.media.AudioRecord
import android.net.Uri
import android.os.Environment
import android.os.Handler
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import jp.gr.java_conf.gibsonnishi.entity.RecordingEntity
import jp.gr.java_conf.gibsonnishi.core.ElapsedTimer
import jp.gr.java_conf.gibsonnishi.di.data.RecordCreator
import jp.gr.java_conf.gibsonnishi.di.data.RecordingInfoFormatter
import jp.gr.java_conf.gibsonnishi.log.Logger

@Singleton
class RecordingController @Inject constructor(
    private val audioRecordUseCase: RecordCreator,
    private val writeFileUseCase: RecordingFileWriter,
    timeCounter: ElapsedTimer,
    private val recordableTimeUseCase: RecordingInfoFormatter,
    private val handler: Handler
) {

    /**
     * Every callback is posted through the handler, so it runs on the handler's thread and never
     * on the recording thread. Only onStateChanged and onError must be overridden.
     */
    abstract class RecordingListener {
        open fun onRecordingStarted(entity: RecordingEntity) {}
        abstract fun onStateChanged(state: RecordingState)
        open fun onFinished(uri: Uri?) {}
        abstract fun onError(errorCode: Int)
    }

    enum class RecordingState {
        RECORDING, STOP, PAUSED, PREPARING
    }

    /**
     * Taken from the writer after the loop ends, cleared at each start, and passed to onFinished
     * only when the result is 0.
     */
    private var contentUri: Uri? = null
    /**
     * A snapshot of filePath taken after the loop, emitted on filePathFlow only for a 0 result.
     */
    private var savedFilePath = ""
    private val timeCounter: ElapsedTimer = timeCounter

    private var listener: RecordingListener? = null

    private var recordingEntity: RecordingEntity? = null

    // Written on the main thread (stop) and read by the recording loop on its own thread.
    @Volatile
    private var isRunningThread: Boolean = false
    /**
     * Set by stop when the loop flag is not running. The loop checks it after each read and exits,
     * and prepare resets it to false.
     */
    @Volatile
    private var isInterruptDuringPreparation = false

    /**
     * The running session's subscription. start answers -7 while it is not disposed, and doFinally
     * disposes it so that a later start can proceed.
     */
    private var disposable: Disposable? = null
    /**
     * Holds only the two timer subscriptions. startTimers clears it first, so calling resume twice
     * does not leave duplicate timers.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * The serialized wrappers let onNext come from the io timer threads, the recording thread and
     * the main thread without overlapping emissions.
     */
    private val elapsedTimeProcessor = BehaviorProcessor.createDefault(0L).toSerialized()
    val elapsedTimeFlow: Flowable<Long> = elapsedTimeProcessor
    /**
     * Counts the bytes in the current file only. It is reset to 0 whenever a file is opened and
     * compared with the 4294967295 cap.
     */
    private var recordedBytes: Long = 0
    private val recordableTimeProcessor = BehaviorProcessor.create<String>().toSerialized()
    val recordableTimeFlow: Flowable<String> = recordableTimeProcessor
    private val stateProcessor: FlowableProcessor<RecordingState> =
        BehaviorProcessor.createDefault(RecordingState.STOP).toSerialized()
    val stateFlow: Flowable<RecordingState> = stateProcessor
    private val filePathProcessor = BehaviorProcessor.create<String>().toSerialized()
    val filePathFlow: Flowable<String> = filePathProcessor
    /**
     * errorCodeFlow reads the raw subject while emissions go through its serialized wrapper. It
     * starts at 0, and LATEST keeps only the newest code for slow subscribers.
     */
    private val errorCodeSubject = BehaviorSubject.createDefault(0)
    private val errorCodeProcessor = errorCodeSubject.toSerialized()
    val errorCodeFlow: Flowable<Int> = errorCodeSubject.toFlowable(BackpressureStrategy.LATEST)


    /**
     * Delegates to the writer's displayName, so it names whichever file is open at the moment of
     * the call.
     */
    val filePath: String get() = writeFileUseCase.displayName

    /**
     * Reused for every read, and only the first c bytes of a read are valid.
     */
    private val buffer: ByteArray = ByteArray(512)

    /**
     * Emits and posts only when the value differs, so assigning STOP while already STOP publishes
     * nothing. The field is assigned either way.
     */
    @Volatile
    private var state = RecordingState.STOP
        set(newState) {
            if (field != newState) {
                stateProcessor.onNext(newState)
                handler.post { listener?.onStateChanged(newState) }
            }
            field = newState
        }

    /**
     * True for PREPARING, RECORDING and PAUSED.
     */
    val isActive: Boolean get() = state != RecordingState.STOP
    fun getState() = state

    // Emits 0 when recording finished normally, -1 otherwise
    private fun doRecording(entity: RecordingEntity): Single<Int> {
        // This body runs on the thread from subscribeOn in start, so the blocking loop never
        // occupies the caller's thread.
        return Single.create<Int> { emitter ->
            val audioRecordEntity = audioRecordUseCase.createRecord(entity)
            // Without a recorder, -8 is reported and -1 emitted before any file is opened.
            if (audioRecordEntity == null) {
                Logger.trace("AUDIO RECORD CREATE ERROR")
                throwErrorCodeFor(-8)
                emitter.onSuccess(-1)
                return@create
            }
            val audioRecord = audioRecordEntity.audioRecord
            // Releases the recorder also on an early return or an exception from the loop.
            emitter.setCancellable { audioRecord.release() }
            // If the file cannot be opened, the writer's partial state is discarded and -9
            // reported. The cancellable set above releases the recorder.
            if (!writeFileUseCase.open(entity)) {
                Logger.trace("RECORD FILE CREATE ERROR")
                writeFileUseCase.discard()
                throwErrorCodeFor(-9)
                emitter.onSuccess(-1)
                return@create
            }
            // isRunningThread becomes true before state becomes RECORDING. Because of this, a stop
            // that sees RECORDING clears the loop flag instead of setting the interrupt flag.
            audioRecord.startRecording()
            recordedBytes = 0
            timeCounter.reset()
            timeCounter.start()
            startTimers()
            isRunningThread = true
            state = RecordingState.RECORDING
            handler.post {
                listener?.onRecordingStarted(entity)
            }
            var resultValue: Int? = null
            // While PAUSED, reads continue to drain the recorder but their bytes are dropped,
            // because only the RECORDING state writes.
            while (isRunningThread) {
                val c = audioRecord.read(buffer, 0, buffer.size)
                if (0 < c) {
                    if (state == RecordingState.RECORDING) {

                        // the file may not grow beyond 4GB
                        if (recordedBytes + c.toLong() <= 4294967295L) {
                            // A result of 70 counts the bytes. -72, -71 and any other value are
                            // reported unchanged and end the loop with -1. For example, at
                            // 4294966000 bytes a 512-byte read reaches 4294966512, which is within
                            // the cap, so the read is written whole.
                            val writeReturn =
                                writeFileUseCase.writeRange(buffer, 0, c)
                            if (writeReturn == -72) {
                                throwErrorCodeFor(-72)
                                isRunningThread = false
                                resultValue = -1
                            } else if (writeReturn == -71) {
                                throwErrorCodeFor(-71)
                                isRunningThread = false
                                resultValue = -1
                            } else if (writeReturn == 70) {//write success
                                recordedBytes += c.toLong()
                            } else {
                                throwErrorCodeFor(writeReturn)
                                isRunningThread = false
                                resultValue = -1
                            }
                        } else {
                            // Up to the 4294967295-byte cap (2^32 - 1) the read is written byte by
                            // byte, then the file is closed and a new one opened that takes the
                            // rest of the read. For example, at 4294967000 bytes a 512-byte read
                            // takes this branch.
                            var i = 0
                            // In the 4294967000 example, this loop writes 295 bytes, so i ends at
                            // 295, recordedBytes reaches 4294967295 and 217 bytes remain.
                            while (i < c && recordedBytes < 4294967295L) {
                                writeFileUseCase.write(byteArrayOf(buffer[i]))
                                i++
                                recordedBytes++
                            }

                            // size limit reached: close the file and continue in a new one
                            throwErrorCodeFor(-6)
                            // The -6 report above does not end the loop. The full file is released
                            // and another one is opened for the same entity.
                            writeFileUseCase.release()
                            recordedBytes = 0
                            // A failed reopen ends the loop with -1 and reports no separate code.
                            if (!writeFileUseCase.open(entity)) {
                                Logger.info("createCompat error")
                                isRunningThread = false
                                resultValue = -1
                            } else {
                                // the rest of this read starts the new file
                                writeFileUseCase.writeRange(buffer, i, c - i)
                                // In the example, the new file starts at 217 bytes.
                                recordedBytes = (c - i).toLong()
                            }
                        }
                    }
                } else if (c == 0) {
                    // A read of zero bytes means no data yet, so the thread waits 100 ms before
                    // reading again.
                    try {
                        Thread.sleep(100)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                } else {
                    // A negative count is an AudioRecord error code. It is forwarded unchanged and
                    // ends the loop.
                    throwErrorCodeFor(c)
                    isRunningThread = false
                    resultValue = -1
                }
                // Checked after every read. Clearing the flag keeps it from affecting a later
                // session. This exit leaves resultValue unset, so it counts as a normal finish.
                if (isInterruptDuringPreparation) {
                    isInterruptDuringPreparation = false
                    Logger.info("isInterruptDuringPreparation=true")
                    isRunningThread = false
                }
            }
            Logger.verbose("release")
            audioRecord.release()
            // A null result means stop or an interrupt ended the loop, and both count as success.
            if (resultValue == null) {
                resultValue = 0
            }
            Logger.verbose("finalize")
            stopTimers()
            // The Uri and path are captured before the writer is released.
            contentUri = writeFileUseCase.uri
            savedFilePath = filePath
            // For a 0 result the file is released. For -1 an empty file is discarded and a file
            // with audio is kept.
            if (resultValue == 0) {
                writeFileUseCase.release()
                audioRecordEntity.audioRecord.let {
                    if (it.state == AudioRecord.STATE_INITIALIZED) {
                        it.stop()
                    }
                    it.release()
                }
            } else {
                if (writeFileUseCase.hasNoAudio()) {
                    Logger.trace("empty data")
                    writeFileUseCase.discard()
                } else {
                    Logger.trace("safe close")
                    writeFileUseCase.release()
                }
            }
            // Emitted on the recording thread. observeOn in start moves the handling to the main
            // thread.
            emitter.onSuccess(resultValue)
        }
    }

    /**
     * The state is set to PREPARING before the checks, so throwErrorCodeFor on any failed check
     * puts it back to STOP.
     */
    private fun prepare(entity: RecordingEntity): Boolean {
        isInterruptDuringPreparation = false
        state = RecordingState.PREPARING
        if (!audioRecordUseCase.canRecord(entity)) {
            Logger.trace("CONFIG ERROR")
            throwErrorCodeFor(-12)
            return false
        } else if (Environment.MEDIA_MOUNTED != entity.volume.state) {
            // storage unavailable
            throwErrorCodeFor(-10)
            return false
        } else if (state == RecordingState.RECORDING || state == RecordingState.PAUSED) {
            Logger.trace("isRecoding!!")
            // already running
            throwErrorCodeFor(-7)
            return false
        }
        timeCounter.reset()
        return true
    }

    /**
     * The 10 ms ticks push the elapsed time, and the 1 s ticks push the info text while an entity
     * is set. DROP discards ticks that the io observer has not yet taken.
     */
    private fun startTimers() {
        compositeDisposable.clear()
        compositeDisposable.add(Observable.interval(10, TimeUnit.MILLISECONDS)
            .toFlowable(BackpressureStrategy.DROP)
            .observeOn(Schedulers.io())
            .subscribe {
                elapsedTimeProcessor.onNext(timeCounter.getElapsedTime())
            })

        compositeDisposable.add(Observable.interval(1000, TimeUnit.MILLISECONDS)
            .toFlowable(BackpressureStrategy.DROP)
            .filter {
                recordingEntity != null
            }
            .observeOn(Schedulers.io())
            .subscribe {
                // The filter above passes ticks only while recordingEntity is non-null.
                val entity = recordingEntity!!
                recordableTimeProcessor.onNext(recordableTimeUseCase.getInfoText(entity))
            })
    }

    private fun stopTimers() {
        compositeDisposable.clear()
    }

    /**
     * Nothing is thrown. The code is posted to the listener and emitted on errorCodeFlow, and only
     * a PREPARING state falls back to STOP. Any other state is left for the caller to change.
     */
    private fun throwErrorCodeFor(errorCode: Int) {
        Logger.info("throwErrorCode -> what=$errorCode")
        handler.post {
            listener?.onError(errorCode)
        }
        errorCodeProcessor.onNext(errorCode)
        if (state == RecordingState.PREPARING) {
            state = RecordingState.STOP
        }
    }

    /**
     * The loop keeps reading while paused but writes nothing until resume is called.
     */
    fun pause() {
        Logger.verbose("")
        timeCounter.pause()
        state = RecordingState.PAUSED
        stopTimers()
    }

    fun resume() {
        Logger.verbose("")
        timeCounter.resume()
        state = RecordingState.RECORDING
        startTimers()
    }

    fun setListener(listener: RecordingListener?) {
        this.listener = listener
    }

    /**
     * A live subscription from an earlier session makes this call report -7 and return.
     */
    fun start(entity: RecordingEntity) {
        if (disposable != null && !disposable!!.isDisposed) {
            Logger.trace("isDisposed=true -> running")
            throwErrorCodeFor(-7)
            return
        }
        recordingEntity = entity

        if (!prepare(entity)) {
            Logger.trace("INITIALIZED ERROR")
            // By this point the failed check has already set the state to STOP, so stop takes its
            // last branch and clears the loop flag.
            stop()
            return
        }

        contentUri = null

        // doFinally disposes the subscription after either outcome, so isDisposed is true for the
        // next start.
        val single = doRecording(entity)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                disposable?.dispose()
            }

        // This branch handles exceptions thrown by the loop. The file is discarded and the
        // listener gets null, the same outcome as a -1 result.
        disposable = single.subscribeBy({ error ->
            Logger.logException(error)
            isRunningThread = false
            stopTimers()
            writeFileUseCase.discard()
            throwErrorCodeFor(-1)
            state = RecordingState.STOP
            handler.post { listener?.onFinished(null) }
            filePathProcessor.onNext("")
        }, {
            Logger.verbose(it.toString())
            state = RecordingState.STOP
            if (it == 0) {
                Logger.verbose("contentUri=$contentUri")
                handler.post { listener?.onFinished(contentUri) }
                filePathProcessor.onNext(savedFilePath)
            } else {
                handler.post { listener?.onFinished(null) }
                filePathProcessor.onNext("")
            }
        })
    }

    /**
     * stop does not block, and the loop ends after its current read. In PREPARING, or in RECORDING
     * before the loop flag is set, it sets the interrupt flag. Otherwise it clears the loop flag.
     */
    fun stop() {
        if (state == RecordingState.PREPARING) {
            isInterruptDuringPreparation = true
            Logger.info("stop PREPARING + isRunningThread = $isRunningThread")
        } else if (state == RecordingState.RECORDING && !isRunningThread) {
            isInterruptDuringPreparation = true
            Logger.info("stop RECORDING + isRunningThread = False")
        } else {
            isRunningThread = false
            Logger.verbose("stop RECORDING + isRunningThread = True")
        }
    }

    /**
     * Emits 0, the same value errorCodeFlow starts with.
     */
    fun resetErrorCode() {
        errorCodeProcessor.onNext(0)

    }

}
