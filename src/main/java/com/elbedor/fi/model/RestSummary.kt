package com.elbedor.fi.model

import com.elbedor.fi.adapter.Diffable

/**
 * Rest summary type that adds no members beyond what Diffable requires.
 */
interface RestSummary:Diffable
