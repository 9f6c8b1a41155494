// Stand-in for androidx.tvprovider.media.tv.PreviewProgram.fromCursor (androidx.tvprovider is not
// served by Maven Central), under the shrunk name the app imports. Reads the cursor's current row
// of the TV provider's preview_program table, every column with its stored type.
package tvpreview;

import android.content.ContentValues;
import android.database.Cursor;

public final class PreviewProgramReader {
    private PreviewProgramReader() {
    }

    public static PreviewProgram fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String column = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(column, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(column, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    values.put(column, cursor.getString(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(column, cursor.getBlob(i));
                    break;
                default:
                    values.putNull(column);
                    break;
            }
        }
        return new PreviewProgram(values);
    }
}
