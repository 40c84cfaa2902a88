package com.garbelix.resourcestorage

/**
 * Marks a type that uploads resources for the SDK; implementations declare their own upload calls.
 */
interface OPSResourceUploader
