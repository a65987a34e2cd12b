/*
 * Defines protobuf-lite extensions that attach annotation lists, an integer and a compile-time
 * constant value to Kotlin metadata messages, and registers them. The static block builds all
 * twelve extensions once, at class initialisation. registerAllExtensions then adds each one to an
 * ExtensionRegistryLite, and a parser must be given that registry for these fields to be read as
 * typed values. Each extension is keyed by its containing message type plus its field number, so
 * the numbers must stay as written or data already encoded will no longer map to these handles.
 */
package app.metadata;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Annotation;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Class;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Constructor;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$EnumEntry;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Function;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Package;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Property;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Type;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$TypeParameter;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$ValueParameter;
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;
import kotlin.reflect.jvm.internal.impl.protobuf.WireFormat;

public abstract class MetadataExtensions {

    /**
     * Singular INT32 extension of ProtoBuf$Package at field 151; reading it when it is unset
     * yields 0.
     */
    public static final GeneratedMessageLite.GeneratedExtension packageIntExtension;

    /**
     * Repeated ProtoBuf$Annotation extension on ProtoBuf$Class at field 150. Other message types
     * reuse number 150, which is allowed because extension numbers only clash within one
     * containing type.
     */
    public static final GeneratedMessageLite.GeneratedExtension classAnnotation;

    public static final GeneratedMessageLite.GeneratedExtension constructorAnnotation;

    public static final GeneratedMessageLite.GeneratedExtension functionAnnotation;

    public static final GeneratedMessageLite.GeneratedExtension propertyAnnotation;

    /**
     * Getter and setter annotations also extend ProtoBuf$Property, so they use 152 and 153 to stay
     * distinct from propertyAnnotation at 150 and compileTimeValue at 151.
     */
    public static final GeneratedMessageLite.GeneratedExtension propertyGetterAnnotation;

    public static final GeneratedMessageLite.GeneratedExtension propertySetterAnnotation;

    /**
     * Singular message extension on ProtoBuf$Property that holds a
     * ProtoBuf$Annotation.Argument.Value; reading it when it is unset yields the Value default
     * instance.
     */
    public static final GeneratedMessageLite.GeneratedExtension compileTimeValue;

    public static final GeneratedMessageLite.GeneratedExtension enumEntryAnnotation;

    public static final GeneratedMessageLite.GeneratedExtension parameterAnnotation;

    public static final GeneratedMessageLite.GeneratedExtension typeAnnotation;

    public static final GeneratedMessageLite.GeneratedExtension typeParameterAnnotation;

    static {
        // The arguments to newSingularGeneratedExtension are: the containing type's default
        // instance, a default value of 0, no message prototype, no enum map, field 151, wire type
        // INT32, and the boxed Integer class.
        ProtoBuf$Package pkg = ProtoBuf$Package.getDefaultInstance();
        WireFormat.FieldType fieldType = WireFormat.FieldType.INT32;
        packageIntExtension = GeneratedMessageLite.newSingularGeneratedExtension(pkg, 0, null, null, 151, fieldType, Integer.class);
        
        ProtoBuf$Class protoBuf$Class = ProtoBuf$Class.getDefaultInstance();
        ProtoBuf$Annotation annotation = ProtoBuf$Annotation.getDefaultInstance();
        // The messageType local is reused for every message-valued extension below.
        WireFormat.FieldType messageType = WireFormat.FieldType.MESSAGE;
        // The repeated form takes: the containing type, the element message's default instance, no
        // enum map, the field number, the MESSAGE wire type, isPacked false (only scalar fields
        // can be packed), and the element class.
        classAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(protoBuf$Class, annotation, null, 150, messageType, false, ProtoBuf$Annotation.class);
        
        // Constructors, functions and properties each get their own annotation list at field 150,
        // with one extension per containing type.
        constructorAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf$Constructor.getDefaultInstance(), ProtoBuf$Annotation.getDefaultInstance(), null, 150, messageType, false, ProtoBuf$Annotation.class);
        functionAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf$Function.getDefaultInstance(), ProtoBuf$Annotation.getDefaultInstance(), null, 150, messageType, false, ProtoBuf$Annotation.class);
        propertyAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf$Property.getDefaultInstance(), ProtoBuf$Annotation.getDefaultInstance(), null, 150, messageType, false, ProtoBuf$Annotation.class);
        propertyGetterAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf$Property.getDefaultInstance(), ProtoBuf$Annotation.getDefaultInstance(), null, 152, messageType, false, ProtoBuf$Annotation.class);
        propertySetterAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf$Property.getDefaultInstance(), ProtoBuf$Annotation.getDefaultInstance(), null, 153, messageType, false, ProtoBuf$Annotation.class);
        
        // The Value default instance is passed twice: once as the value returned when the field is
        // unset, and once as the prototype used to parse the embedded message.
        compileTimeValue = GeneratedMessageLite.newSingularGeneratedExtension(ProtoBuf$Property.getDefaultInstance(), ProtoBuf$Annotation.Argument.Value.getDefaultInstance(), ProtoBuf$Annotation.Argument.Value.getDefaultInstance(), null, 151, messageType, ProtoBuf$Annotation.Argument.Value.class);
        
        // The remaining containing types (enum entries, value parameters, types and type
        // parameters) each get an annotation list at field 150.
        enumEntryAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf$EnumEntry.getDefaultInstance(), ProtoBuf$Annotation.getDefaultInstance(), null, 150, messageType, false, ProtoBuf$Annotation.class);
        parameterAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf$ValueParameter.getDefaultInstance(), ProtoBuf$Annotation.getDefaultInstance(), null, 150, messageType, false, ProtoBuf$Annotation.class);
        typeAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf$Type.getDefaultInstance(), ProtoBuf$Annotation.getDefaultInstance(), null, 150, messageType, false, ProtoBuf$Annotation.class);
        typeParameterAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf$TypeParameter.getDefaultInstance(), ProtoBuf$Annotation.getDefaultInstance(), null, 150, messageType, false, ProtoBuf$Annotation.class);
    }

    /**
     * Call this on a registry before parsing with it. On a message parsed without these
     * registrations, getExtension returns the defaults (0, an empty list or the default Value)
     * instead of the encoded data.
     */
    public static void registerAllExtensions(ExtensionRegistryLite wireFormatRegistry) {
        // Because any static method runs only after the static block has completed, every field
        // read here is already set.
        wireFormatRegistry.add(packageIntExtension);
        wireFormatRegistry.add(classAnnotation);
        wireFormatRegistry.add(constructorAnnotation);
        wireFormatRegistry.add(functionAnnotation);
        wireFormatRegistry.add(propertyAnnotation);
        wireFormatRegistry.add(propertyGetterAnnotation);
        wireFormatRegistry.add(propertySetterAnnotation);
        wireFormatRegistry.add(compileTimeValue);
        wireFormatRegistry.add(enumEntryAnnotation);
        wireFormatRegistry.add(parameterAnnotation);
        wireFormatRegistry.add(typeAnnotation);
        wireFormatRegistry.add(typeParameterAnnotation);
    }
}
