/*
 * Empty marker type; BaseDao accepts only entity types that implement it.
 */
package app.data

interface ReadRecordBase
