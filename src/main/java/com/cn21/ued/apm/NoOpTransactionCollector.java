/*
 * Answers every TransactionCollector call with a constant, so it keeps and reports no transaction
 * data: a zero body limit, no entries and the agent name "unknown".
 */
package com.cn21.ued.apm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class NoOpTransactionCollector implements TransactionCollector {
   private static final TransactionCollector INSTANCE = new NoOpTransactionCollector();
   private final ReentrantLock lock = new ReentrantLock();

   public NoOpTransactionCollector() {
   }

   public final int getResponseBodyLimit() {
      return 0;
   }

   public final List getAndClearTransactionData() {
      // A new list per call, so callers can add to it without affecting later calls.
      return new ArrayList();
   }

   public final String getAgentName() {
      return "unknown";
   }
}
