package cz.pb.hce.test_tool.nfc_hce.builder;

import android.content.Context;

import cz.pb.hce.test_tool.nfc_hce.CardServiceFactory;
import cz.pb.hce.test_tool.nfc_hce.R;
import cz.pb.hce.test_tool.nfc_hce.model.CardServiceErrorCategory;
import cz.pb.hce.test_tool.nfc_hce.model.CardTemplate;
import cz.pb.hce.test_tool.nfc_hce.model.CardTemplateData;

import org.simpleframework.xml.core.Persister;

import java.io.File;

/**
 * Loads a card template file of one format: parses it, builds the card with the card builder and
 * the card template data with the format's interpreter. One subclass a format.
 *
 * @param <T> Root class of the format's XML.
 */
public abstract class CardTemplateBuilder<T> {

    /**
     * Root class the XML is read into, and the parameter type the card builder constructor must
     * declare exactly.
     */
    private final Class<T> templateClass;

    protected CardTemplateBuilder(Class<T> templateClass) {
        this.templateClass = templateClass;
    }

    /**
     * Builds the card template. A file that cannot be parsed or built is reported as a card template
     * data error broadcast.
     *
     * @param context          Context
     * @param cardTemplateFile Card template file.
     * @param cardBuilder      Card builder class, with a public constructor taking the parsed template.
     * @return <code>CardTemplate</code> or <code>null</code> in case of error
     */
    public CardTemplate build(Context context, File cardTemplateFile, Class<? extends CardBuilder> cardBuilder) {
        CardTemplate cardTemplate = null;
        try {
            // Elements that the model does not map are skipped (strict = false).
            T template = new Persister().read(templateClass, cardTemplateFile, false);
            // getConstructor finds only a public constructor whose parameter is exactly
            // templateClass. A missing one throws and is reported like a parse error.
            CardBuilder builder = cardBuilder.getConstructor(templateClass).newInstance(template);
            cardTemplate = new CardTemplate(cardTemplateFile, builder.build(), interpret(template));
        } catch (Exception e) {
            CardServiceFactory.sendServiceErrorBroadcast(context, CardServiceErrorCategory.CARD_TEMPLATE_DATA,
                    R.string.error_message_parsing_building_card_template);
        }
        return cardTemplate;
    }

    /**
     * @param template The parsed template.
     * @return The card template data tree of the template.
     */
    protected abstract CardTemplateData interpret(T template);
}
