// Stand-in for DBFlow 4 (not served by any registry), written from the app's calls, on Android's own SQLite.
package com.raizlabs.android.dbflow.kotlinextensions

import com.raizlabs.android.dbflow.sql.language.OperatorGroup
import com.raizlabs.android.dbflow.sql.language.SQLOperator

/** "this OR other". */
infix fun SQLOperator.or(other: SQLOperator): OperatorGroup = OperatorGroup.clause().and(this).or(other)
