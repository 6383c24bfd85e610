/*
 * Builds serializable dashboard models (tasks, schedules and per-day schedule groups) from the AI
 * extraction attached to a thread message, and encodes lists of them as JSON. The task and
 * schedule factories read message.aiExtraction, attach AI info built by toAiInfo, and give each
 * item a web id made from the numeric message id and the item id. Schedules are expected to be
 * grouped by their date string into a map, which AiScheduleDay.create sorts into day entries
 * marked past or future. Date strings are compared lexically, which matches calendar order only
 * for zero-padded year-month-day text like the one built for today.
 */
package so.rework.app.ui.model.dashboard

import com.ninefolders.hd3.domain.dashboard.AiDashboardId
import com.ninefolders.hd3.domain.debug.NPDebug
import com.ninefolders.hd3.domain.manager.DateTimeController
import com.ninefolders.hd3.domain.utils.DateTimeUtils
import com.rework.foundation.extension.jsonWithOption
import com.rework.foundation.model.ai.AiEmailStatus
import com.rework.foundation.model.ai.AiExtractionType
import com.rework.foundation.model.ai.AiSummary
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import org.joda.time.DateTime
import so.rework.app.ui.model.threads.AiThreadExtraction
import so.rework.app.ui.model.threads.Thread

interface AiDashboard {
    @Serializable
    data class AiTask(
        val id: String,
        val title: String,
        val assignee: List<AiAddress>,
        val date: String?,
        val status: String,
        val orgStatus: String?,
        val allowEdit: Boolean,
        val categories: List<String>,
        val assignedMe: Boolean,
        val emailId: String,
        val ai: AiInfo?,
    ) {
        companion object {
            /**
             * Each toJson encodes through the shared jsonWithOption configuration, so its settings
             * control the output format for all three model lists.
             */
            fun toJson(items: List<AiTask>): String {
                return jsonWithOption.encodeToString(ListSerializer(serializer()), items)
            }

            fun create(aiSummary: AiSummary?, message: Thread.Message): List<AiTask> {
                // A message without an extraction yields no tasks rather than failing.
                val aiExtraction: AiThreadExtraction.Extraction = message.aiExtraction ?: return emptyList()
                val aiInfo = aiExtraction.toAiInfo(aiSummary)
                // Only four known inbox values pass through; any other value becomes empty, and
                // the task then gets no category.
                val priorityInbox = when (message.priorityInbox) {
                    "important" -> "important"
                    "news" -> "news"
                    "other" -> "other"
                    "company" -> "company"
                    else -> ""
                }

                // Tasks with no status or with the Ignore status are dropped, and a null task list
                // gives an empty result.
                return aiExtraction.tasks?.filter {
                    it.taskStatus != null && it.taskStatus != AiEmailStatus.Ignore.value
                }?.map {
                    // message.id must parse as a Long or toLong throws; a task without an id uses
                    // 0 in the web id.
                    AiTask(
                        id = AiDashboardId(
                            message.id.toLong(),
                            it.id?.toLong() ?: 0L,
                            AiExtractionType.Task
                        ).toWeb(),
                        title = it.subject ?: "",
                        date = DateTimeUtils.convertToDate(it.dueDate),
                        allowEdit = it.allowEdit,
                        ai = aiInfo?.copy(),
                        assignedMe = it.isAssignedMe,
                        emailId = message.id,
                        categories = if (priorityInbox.isEmpty()) listOf() else listOf(
                            priorityInbox
                        ),
                        status = AiEmailStatus.of(it.taskStatus)?.toDashboardStatus()
                            ?: throw NPDebug.shouldNotBeHere(),
                        assignee = it.assignee.map {
                            AiAddress(
                                name = it.name,
                                email = it.email
                            )
                        },
                        orgStatus = (if (it.orgStatus.isNullOrEmpty()) it.orgStatus else {
                            // Reached only when orgStatus has text, where the overdue flag
                            // overrides it with Overdue; a null or empty orgStatus is passed on
                            // unchanged even when overdue.
                            if (it.overdue) {
                                AiEmailStatus.Overdue.value
                            } else {
                                it.orgStatus
                            }
                        }).let {
                            // orgStatus becomes null whenever AiEmailStatus.of finds no match,
                            // while an unmatched main status instead aborts the whole call with
                            // the exception from NPDebug.shouldNotBeHere.
                            AiEmailStatus.of(it)?.toDashboardStatus()
                        }
                    )
                } ?: listOf()
            }
        }

    }

    @Serializable
    data class AiSchedule(
        val id: String,
        val title: String,
        val rawStartTime: String?,
        val rawEndTime: String?,

        val startTime: String?,
        val endTime: String?,
        val emailId: String,
        val attendees: List<AiAddress>,
        var date: String?,
        val type: String,
        val location: String?,
        val ai: AiInfo?,
    ) {
        companion object {
            /**
             * sortedBy is stable, so the second sort orders by date and keeps start-time order
             * within a date; null values sort first in both passes.
             */
            fun List<AiSchedule>.orderByTime(): List<AiSchedule> {
                return sortedBy { it.rawStartTime }.sortedBy { it.date }
            }

            fun toJson(items: List<AiSchedule>): String {
                return jsonWithOption.encodeToString(ListSerializer(serializer()), items)
            }

            fun create(
                aiSummary: AiSummary?,
                message: Thread.Message,
                todayDate: String,
                converter: DateTimeController
            ) : List<AiSchedule> {
                // A message without an extraction yields no schedules.
                val aiExtraction: AiThreadExtraction.Extraction = message.aiExtraction ?: return emptyList()
                val aiInfo = aiExtraction.toAiInfo(aiSummary)
                return aiExtraction.events?.mapNotNull {
                    // The clock is read once per event, so every event in a call is judged against
                    // a slightly different moment.
                    val now = System.currentTimeMillis()
                    val startDate = DateTimeUtils.convertToDate(it.startDate)
                    val endDate = DateTimeUtils.convertToDate(it.endDate)
                    var startTime : String? = null
                    var endTime : String? = null
                    var isPast = false
                    // All-day events skip this block, so they never get times and are always typed
                    // "future".
                    if (!it.allDay) {
                        if (!startDate.isNullOrEmpty()) {
                            val dt = DateTimeUtils.convertToTime(it.startDate)
                            if (dt != -1L) {
                                // A parsed end time overwrites the flag set from the start time.
                                // For example, a meeting that started an hour ago and ends in an
                                // hour is "future"; it is "past" only once its end has passed.
                                isPast = now > dt
                                startTime = converter.getTimeFormat(dt)
                            }
                        }
                        if (!endDate.isNullOrEmpty()) {
                            val dt = DateTimeUtils.convertToTime(it.endDate)
                            if (dt != -1L) {
                                isPast = now > dt
                                endTime = converter.getTimeFormat(dt)
                            }
                        }

                    }
                    var scheduleDate: String?

                    if (startDate != null && endDate != null && startDate != endDate) {
                        startTime = converter.getDateTimeFormat(DateTimeUtils.convertToTime(it.startDate), it.allDay)
                        endTime = converter.getDateTimeFormat(DateTimeUtils.convertToTime(it.endDate), it.allDay)
                        scheduleDate = if (startDate < todayDate) {
                            todayDate
                        } else {
                            startDate
                        }
                    } else if (!startDate.isNullOrEmpty()) {
                        scheduleDate = startDate
                    } else {
                        scheduleDate = endDate
                    }


                    val id = it.id
                    // Events without an id are dropped by mapNotNull; a non-empty id must still
                    // parse as a Long.
                    if (id.isNullOrEmpty()) {
                        null
                    } else {
                        AiSchedule(
                            id = AiDashboardId(
                                message.id.toLong(),
                                id.toLong(),
                                AiExtractionType.Event
                            ).toWeb(),
                            title = it.title ?: "",
                            rawStartTime = it.startDate,
                            rawEndTime = it.endDate,
                            startTime = startTime,
                            endTime = endTime,
                            emailId = message.id,
                            attendees = it.attendees.map {
                                AiAddress(
                                    name = it.name,
                                    email = it.email
                                )
                            },
                            location = it.location,
                            date = scheduleDate,
                            ai = aiInfo,
                            type = if (isPast) {
                                "past"
                            } else {
                                "future"
                            }
                        )
                    }

                } ?: listOf()
            }
        }
    }

    @Serializable
    data class AiAddress(
        val name: String?,
        val email: String
    )

    /**
     * popupInfo is carried as raw JSON and written to the output without a typed schema.
     */
    @Serializable
    data class AiInfo(
        val topic: String?,
        val summary: String?,
        val popupInfo: JsonArray?,
    )

    /**
     * Both id and date hold the grouping key, so each day entry is identified by its date string.
     */
    @Serializable
    data class AiScheduleDay(
        val id: String,
        val date: String,
        val type: String,
        val schedules: List<AiSchedule>
    ) {
        companion object {
            fun toJson(items: List<AiScheduleDay>): String {
                return jsonWithOption.encodeToString(ListSerializer(serializer()), items)
            }

            fun create(grouping: Map<String, List<AiSchedule>>): List<AiScheduleDay> {
                // toSortedMap orders the days by ascending key string, which is chronological for
                // zero-padded dates.
                val onlyDate = grouping.toSortedMap()
                val today = DateTime.now().toMutableDateTime()
                // Today's local date is built as zero-padded year-month-day text so it compares
                // lexically against the keys.
                val nowDate = "%04d-%02d-%02d".format(today.year, today.monthOfYear, today.dayOfMonth)

                return onlyDate.map {
                    AiScheduleDay(
                        id = it.key,
                        date = it.key,
                        type = if (nowDate > it.key) {
                            "past"
                        } else {
                            "future"
                        },
                        schedules = it.value
                    )
                }
            }
        }
    }
}
