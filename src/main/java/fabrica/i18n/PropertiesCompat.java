package fabrica.i18n;

import java.util.Properties;

/**
 * Properties that Translate loads through a Reader, so the translation files are read as UTF-8.
 */
public class PropertiesCompat extends Properties {
}
