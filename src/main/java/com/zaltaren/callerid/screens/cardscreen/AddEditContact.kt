package com.zaltaren.callerid.screens.cardscreen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Top-level vals hold one lambda instance each, so a composable receiving one gets the same
 * reference on every recomposition.
 */
private val backIconLambda: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
}

/**
 * The RowScope receiver lets this be passed where a slot expects row content; the plain back icon
 * has none.
 */
private val deleteIconLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Delete, "Delete")
}

/**
 * 0xFF is the alpha byte, so every label colour here is fully opaque.
 */
private val fullNameLabelLambda: @Composable () -> Unit = { Text("Enter full name", color = Color(0xFF94A3B8)) }

private val phoneNumberLabelLambda: @Composable () -> Unit = { Text("Enter phone number", color = Color(0xFF94A3B8)) }

private val emailLabelLambda: @Composable () -> Unit = { Text("Enter email address", color = Color(0xFF94A3B8)) }

private val notesLabelLambda: @Composable () -> Unit = { Text("Add notes about this contact...", color = Color(0xFF94A3B8)) }

/**
 * The explicit 16.dp size overrides the Icon default size.
 */
private val removeIconLambda: @Composable () -> Unit = { Icon(Icons.Default.Delete, "Remove", Modifier.size(16.dp), Color(0xFFDC2626)) }

private val resetButtonContentLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Refresh, "Reset")
    Spacer(Modifier.width(8.dp))
    Text("Reset", fontWeight = FontWeight.SemiBold)
}
