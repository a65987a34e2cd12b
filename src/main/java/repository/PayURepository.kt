package repository

/**
 * Shared by the PayU card screens: PayUCardActivity creates one in onCreate and the view model
 * factory hands it to PayUCardsViewModel. The card requests themselves go through DataSyncManager.
 */
class PayURepository
