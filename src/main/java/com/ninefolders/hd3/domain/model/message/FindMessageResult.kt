package com.ninefolders.hd3.domain.model.message

/**
 * FindEmailByMessageIdInteractor never returns Loading.
 */
enum class FindMessageStatus {
    Loading,
    Found,
    FoundInTrash,
    NotFound,
    Invalid,
    Failed,
}

/**
 * What a search for a message found; Success names the stored message.
 */
sealed class FindMessageResult(val status: FindMessageStatus) {
    class Success(val messageId: Long, status: FindMessageStatus) : FindMessageResult(status)

    class Failure(status: FindMessageStatus) : FindMessageResult(status)
}
