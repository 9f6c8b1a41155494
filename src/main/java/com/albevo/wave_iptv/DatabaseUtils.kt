package com.albevo.wave_iptv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Утилиты для безопасной работы с базой данных
 */
object DatabaseUtils {
    
    /**
     * Безопасное выполнение операции с базой данных
     * После выполнения всегда запускает PRAGMA optimize
     */
    suspend fun <T> withConnection(
        database: AppDatabase,
        block: suspend (AppDatabase) -> T
    ): T = withContext(Dispatchers.IO) {
        try {
            block(database)
        } finally {
            // Запускаем PRAGMA optimize и закрываем полученный курсор
            database.query("PRAGMA optimize", null).close()
        }
    }
    
    /**
     * Выполнение транзакции с автоматическим завершением
     */
    suspend fun <T> withDatabaseTransaction(
        database: AppDatabase,
        block: suspend (AppDatabase) -> T
    ): T = withContext(Dispatchers.IO) {
        try {
            database.beginTransaction()
            val result = block(database)
            // Reached only when block returns normally.
            database.setTransactionSuccessful()
            result
        } finally {
            // Guarded because beginTransaction may have thrown before a transaction opened. If
            // block threw, the transaction was never marked successful, so ending it rolls back.
            if (database.inTransaction()) {
                database.endTransaction()
            }
        }
    }
}
